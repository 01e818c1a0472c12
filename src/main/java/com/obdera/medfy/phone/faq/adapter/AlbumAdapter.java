/*
 * Adapter that turns the picker's image buckets into one row per album, showing name, count and a
 * cover taken from the album's first image. All rows load covers through one shared ImageHelper.
 * Each row's image view is tagged with the path it expects, so a bitmap that arrives after the row
 * was recycled for another album is dropped.
 */
package com.obdera.medfy.phone.faq.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.faq.entity.ImageBucket;
import com.obdera.medfy.phone.faq.entity.ImageItem;
import com.obdera.medfy.phone.utils.ImageHelper;

import java.util.List;

/**
 * The albums of the picture picker: first picture, name and count of each.
 */
public class AlbumAdapter extends BaseAdapter {

	private final Activity activity;
	private final List<ImageBucket> buckets;
	private final ImageHelper imageHelper = new ImageHelper();

	public AlbumAdapter(Activity activity, List<ImageBucket> buckets) {
		this.activity = activity;
		this.buckets = buckets;
	}

	@Override
	public int getCount() {
		// A null bucket list shows as an empty list rather than failing.
		return buckets == null ? 0 : buckets.size();
	}

	@Override
	public ImageBucket getItem(int position) {
		return buckets.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.nvren_ablum_item, null);
		}
		ImageBucket bucket = getItem(position);
		((TextView) convertView.findViewById(R.id.ablum_name)).setText(bucket.bucketName);
		((TextView) convertView.findViewById(R.id.ablum_count)).setText(String.valueOf(bucket.count));
		ImageView cover = (ImageView) convertView.findViewById(R.id.ablum_image);
		// The old cover is cleared first, so a recycled row never shows the previous album's
		// picture while its own loads, and albums without images stay blank.
		cover.setImageBitmap(null);
		if (bucket.imageList != null && !bucket.imageList.isEmpty()) {
			ImageItem first = bucket.imageList.get(0);
			cover.setTag(first.imagePath);
			imageHelper.loadImage(cover, first.thumbnailPath, first.imagePath, new ImageHelper.ImageCallback() {
				@Override
				public void onImageLoaded(ImageView imageView, Bitmap bitmap, Object... params) {
					// The bitmap is set only when the callback's first param still equals the
					// view's tag; a row tagged for album A and then reused for album B ignores A's
					// late result.
					if (bitmap != null && params[0] != null && params[0].equals(imageView.getTag())) {
						imageView.setImageBitmap(bitmap);
					}
				}
			});
		}
		return convertView;
	}
}
