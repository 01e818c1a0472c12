/*
 * Parcelable pair of image references: a display URL with its height and width, and an original
 * URL with its height and width. Being Parcelable lets it be placed in Intents and Bundles.
 */
package com.obdera.medfy.phone.faq.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class ImgUrl implements Parcelable {
	private String image_url;
	private int image_height;
	private int image_width;

	private String orig_url;
	private int orig_h;
	private int orig_w;

	public String getImage_url() {
		return image_url;
	}

	public void setImage_url(String image_url) {
		this.image_url = image_url;
	}

	public int getImage_width() {
		return image_width;
	}

	public void setImage_width(int image_width) {
		this.image_width = image_width;
	}

	public int getImage_height() {
		return image_height;
	}

	public void setImage_height(int image_height) {
		this.image_height = image_height;
	}

	public String getOrig_url() {
		return orig_url;
	}

	public void setOrig_url(String orig_url) {
		this.orig_url = orig_url;
	}

	public int getOrig_w() {
		return orig_w;
	}

	public void setOrig_w(int orig_w) {
		this.orig_w = orig_w;
	}

	public int getOrig_h() {
		return orig_h;
	}

	public void setOrig_h(int orig_h) {
		this.orig_h = orig_h;
	}

	@Override
	public int describeContents() {
		// Returns 0 because no field is a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {

		// Write order is image_url, image_height, image_width, orig_url, orig_h, orig_w.
		// createFromParcel reads in exactly this order, so any added or reordered field must
		// change both methods, or the values land in the wrong fields.
		out.writeString(image_url);
		out.writeInt(image_height);
		out.writeInt(image_width);

		out.writeString(orig_url);
		out.writeInt(orig_h);
		out.writeInt(orig_w);
	}

	public static final Parcelable.Creator<ImgUrl> CREATOR = new Parcelable.Creator<ImgUrl>() {
		public ImgUrl createFromParcel(Parcel in) {
			// The creator sets the private fields directly rather than through setters. It can do
			// this because it is nested in the class.
			ImgUrl url = new ImgUrl();
			url.image_url = in.readString();
			url.image_height = in.readInt();
			url.image_width = in.readInt();

			url.orig_url = in.readString();
			url.orig_h = in.readInt();
			url.orig_w = in.readInt();
			return url;
		}

		public ImgUrl[] newArray(int size) {
			return new ImgUrl[size];
		}
	};

	public ImgUrl() {
		super();
	}

}
