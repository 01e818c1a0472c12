/*
 * A content provider that maps every Uri to one file, temp_photo.jpg, in the app's internal files
 * directory. onCreate makes sure the file exists, and openFile hands out a read-write descriptor
 * to it. getType always reports image/jpeg. query and insert return null, and delete and update
 * return 0, so this provider only serves the file.
 */
package com.obdera.medfy.phone.personal.widget.imagecropper;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 没有SD卡时，拍照结果写入应用内部存储的temp_photo.jpg
 */
public class InternalStorageContentProvider extends ContentProvider {

	/**
	 * Resolvers reach this provider only if this authority matches the one the provider is
	 * declared with.
	 */
	public static final Uri CONTENT_URI = Uri
			.parse("content://com.obdera.medfy.phone.personal.imagecropper/");
	private static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";

	@Override
	public boolean onCreate() {
		File file = new File(getContext().getFilesDir(), TEMP_PHOTO_FILE_NAME);
		try {
			// An existing file is kept as it is. The provider reports failure only if the file was
			// missing and could not be created.
			return file.exists() || file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		File file = new File(getContext().getFilesDir(), TEMP_PHOTO_FILE_NAME);
		// The uri and requested mode are not consulted; the same file is always opened read-write.
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE);
	}

	@Override
	public String getType(Uri uri) {
		return "image/jpeg";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
