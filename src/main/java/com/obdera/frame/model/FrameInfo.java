/*
 * Holds metadata for a released framework package: version, download url and path, name, size,
 * type, author, md5 and a state code. The fields are public, so callers read name, version, path,
 * author and state directly, while only url, type, size and md5 also have getters.
 */
package com.obdera.frame.model;

/**
 * 
 * Framework 相关信息
 *
 */
public class FrameInfo {
	/**
	 * 最后一次框架发布的版本
	 */
	public String version;
	/**
	 * 最后一次框架发布的下载地址
	 */
	public String url;
	/**
	 * 名字
	 */
	public String name;
	/**
	 * 下载地址
	 */
	public String path;
	/**
	 * 文件大小
	 */
	public String size;
	/**
	 * 文件类型
	 */
	public String type;
	/**
	 * 发布人
	 */
	public String author;
	/**
	 * 文件md5s
	 */
	public String md5;
	/**
	 * 项目标识
	 */
	public int state;

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getSize() {
		return size;
	}

	/**
	 * Size is kept as text, not a number, so any parsing is up to the caller.
	 */
	public void setSize(String size) {
		this.size = size;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	/**
	 * An unset state stays at the int default of 0.
	 */
	public void setState(int state) {
		this.state = state;
	}
}
