/*
 * Groups a folder name, an image count and that folder's ImageItem list.
 */
package com.obdera.medfy.phone.faq.entity;

import java.util.List;

/**
 * 封装图片文件夹的类
 * */
public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
