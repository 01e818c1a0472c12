/*
 * Parcelable holder for one picked picture, its local path and its Uri, so that lists of them can
 * travel in intents and inside ReplyItem's parcel.
 */
package com.obdera.medfy.phone.faq.entity;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picture picked for a post or reply, before it is uploaded.
 */
public class AddUploadImage implements Parcelable {
	/** local file path */
	private String path;
	private Uri uri;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Uri getUri() {
		return uri;
	}

	public void setUri(Uri uri) {
		this.uri = uri;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The path is written before the Uri and createFromParcel reads them back in the same
		// order; changing one side alone would misread the parcel.
		out.writeString(path);
		out.writeParcelable(uri, flags);
	}

	public static final Parcelable.Creator<AddUploadImage> CREATOR = new Parcelable.Creator<AddUploadImage>() {
		public AddUploadImage createFromParcel(Parcel in) {
			AddUploadImage item = new AddUploadImage();
			item.path = in.readString();
			item.uri = in.readParcelable(Uri.class.getClassLoader());
			return item;
		}

		public AddUploadImage[] newArray(int size) {
			return new AddUploadImage[size];
		}
	};
}
