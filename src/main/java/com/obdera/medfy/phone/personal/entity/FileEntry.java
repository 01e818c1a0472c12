/*
 * Mutable bean for one file-browser entry: its name, path, parent path, whether it is a directory,
 * and an int type code.
 */
package com.obdera.medfy.phone.personal.entity;

/**
 * 文件浏览中的一项: 文件或文件夹
 */
public class FileEntry {

	private String name;
	private String path;
	private String parentPath;
	private boolean directory;
	/** 0-其他 1-db/zip 2-xml/txt 3-amr/mp4，见FileScanner.getFileType */
	private int fileType;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getParentPath() {
		return parentPath;
	}

	public void setParentPath(String parentPath) {
		this.parentPath = parentPath;
	}

	public boolean isDirectory() {
		return directory;
	}

	public void setDirectory(boolean directory) {
		this.directory = directory;
	}

	/**
	 * The getter is named getType, but it returns the fileType field set by setFileType.
	 */
	public int getType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}
}
