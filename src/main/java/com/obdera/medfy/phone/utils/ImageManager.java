/*
 * Reads all images in the media store and groups them by album name, with each image linked to its
 * thumbnail path when one exists. init must give it a ContentResolver first; without one both
 * queries throw inside their try blocks and the result is an empty list. The grouped list is
 * cached until a refresh is asked for.
 */
package com.obdera.medfy.phone.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.obdera.medfy.phone.faq.entity.ImageBucket;
import com.obdera.medfy.phone.faq.entity.ImageItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 手机里的图片, 按相册(所在文件夹)分组
 */
public class ImageManager {

	/**
	 * Created on the first getInstance call and shared from then on.
	 */
	public static ImageManager instance;

	private ContentResolver resolver;
	private List<ImageBucket> buckets;

	public static ImageManager getInstance() {
		if (instance == null) {
			instance = new ImageManager();
		}
		return instance;
	}

	public void init(Context context) {
		resolver = context.getContentResolver();
	}

	/**
	 * @param refresh true 时重新读取, 否则用上次读到的
	 */
	public List<ImageBucket> getImageBuckets(boolean refresh) {
		// The first call reads even when refresh is false.
		if (buckets == null || refresh) {
			buckets = readBuckets();
		}
		return buckets;
	}

	private List<ImageBucket> readBuckets() {
		// Thumbnails are read first so each image can look up its thumbnail by id.
		Map<String, String> thumbnails = readThumbnails();
		// A LinkedHashMap keeps albums in the order first met. Because images come newest first,
		// the album with the newest image comes first.
		Map<String, ImageBucket> map = new LinkedHashMap<String, ImageBucket>();
		Cursor cursor = null;
		try {
			cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
							MediaStore.Images.Media.BUCKET_DISPLAY_NAME },
					null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
			while (cursor != null && cursor.moveToNext()) {
				ImageItem item = new ImageItem();
				item.imageId = cursor.getString(0);
				item.imagePath = cursor.getString(1);
				// Null when the image has no thumbnail row.
				item.thumbnailPath = thumbnails.get(item.imageId);
				String name = cursor.getString(2);
				// Albums are keyed by display name, so two folders with the same name share one
				// bucket.
				ImageBucket bucket = map.get(name);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = name;
					bucket.imageList = new ArrayList<ImageItem>();
					map.put(name, bucket);
				}
				bucket.imageList.add(item);
				// count grows with imageList and always equals its size.
				bucket.count++;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		// If the query fails midway, the albums read so far are returned.
		return new ArrayList<ImageBucket>(map.values());
	}

	/** 图片 id 到缩略图路径 */
	private Map<String, String> readThumbnails() {
		Map<String, String> thumbnails = new HashMap<String, String>();
		Cursor cursor = null;
		try {
			cursor = resolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA },
					null, null, null);
			while (cursor != null && cursor.moveToNext()) {
				// If an image id has several thumbnail rows, the last one read wins.
				thumbnails.put(cursor.getString(0), cursor.getString(1));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return thumbnails;
	}
}
