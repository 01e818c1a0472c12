/*
 * Serializable image record with an id, thumbnail and full paths, and a selection flag that starts
 * false.
 */
package com.obdera.medfy.phone.faq.entity;

import java.io.Serializable;

/**
 * 封装图片信息的类
 * */
public class ImageItem implements Serializable {
	public String imageId;	
	public String thumbnailPath;	
	public String imagePath;
	public boolean isSelected = false;
}
