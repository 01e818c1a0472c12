/*
 * Turns a file, media-document or content Uri into a filesystem path, or returns null. File Uris
 * return their path directly. Media documents and other content Uris are looked up in the media
 * store's DATA column.
 */
package com.obdera.medfy.phone.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 由图库或文档选择返回的 Uri 得到文件路径 (Android 4.4 起图库返回文档 Uri)
 */
public class FilePathResolver {

	/**
	 * @return 文件路径, 找不到时返回 null
	 */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
			return uri.getPath();
		}
		if (DocumentsContract.isDocumentUri(context, uri)
				&& "com.android.providers.media.documents".equals(uri.getAuthority())) {
			// 文档 id 形如 "image:123"
			String[] parts = DocumentsContract.getDocumentId(uri).split(":");
			// For example, "image:123" splits into ["image", "123"] and the images table is
			// searched for _ID = 123. Any other shape gives null.
			if (parts.length == 2) {
				return queryData(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						MediaStore.Images.Media._ID + "=?", new String[] { parts[1] });
			}
			return null;
		}
		if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			// Other content Uris are asked for the DATA column directly. A provider without it
			// throws, and the catch turns that into null.
			return queryData(context, uri, null, null);
		}
		return null;
	}

	private static String queryData(Context context, Uri uri, String selection, String[] args) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, selection, args, null);
			// Only the first row is used; an empty cursor gives null.
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
