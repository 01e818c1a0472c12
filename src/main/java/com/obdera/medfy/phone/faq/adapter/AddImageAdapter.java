/*
 * Fills a grid of images chosen for upload, one cell per AddUploadImage in a list the caller owns
 * and may keep changing. getView reuses inflated cells through a ViewHolder stored as the view's
 * tag. In the default mode it shows the last entry as a prompt cell, and every other entry loads
 * its local file through the shared Universal Image Loader singleton, using the options built in
 * the constructor.
 */
package com.obdera.medfy.phone.faq.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.faq.entity.AddUploadImage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.LinkedList;
import java.util.List;

public class AddImageAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<AddUploadImage> images;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions displayOptions;
	private int mode;

	/**
	 * Only the inflater and the image list are kept; the URL list and content resolver arguments
	 * are not stored. The display options cache decoded bitmaps in memory and on disc, and stretch
	 * them to fill the view exactly. They use RGB_565, which takes two bytes per pixel instead of
	 * four.
	 */
	public AddImageAdapter(LinkedList<String> imageUrlList,
			ContentResolver cr, List<AddUploadImage> images, Context context) {
		this.inflater = LayoutInflater.from(context);
		this.images = images;
		displayOptions = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc()
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		// The last element is drawn as the prompt rather than as an image, so three entries give
		// two image cells and one prompt.
		return images.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.nvren_add_image_item, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.add_imageview);
			holder.promptView = (TextView) convertView
					.findViewById(R.id.addimageview_promot);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Mode 1 shows a placeholder drawable at every position but the first, hides the first,
		// and hides the prompt everywhere.
		if (mode == 1) {
			if (position != 0) {
				holder.imageView
						.setImageResource(R.drawable.nvren_bufferpicture_audit);
			} else {
				holder.imageView.setVisibility(View.GONE);
			}
			holder.promptView.setVisibility(View.GONE);
		} else {
			// For a list of four entries, position 3 becomes the prompt and positions 0 to 2 show
			// images.
			if (position == images.size() - 1) {
				holder.promptView.setVisibility(View.VISIBLE);
				holder.imageView.setVisibility(View.GONE);
			} else {
				if (holder != null && holder.imageView != null) {
					// Visibility is reset on every bind because a recycled cell may come from the
					// prompt position with its image hidden.
					holder.imageView.setVisibility(View.VISIBLE);
					holder.promptView.setVisibility(View.GONE);
					if (images.get(position).getUri() != null) {
						imageLoader.displayImage(
								"file:///"
										+ images.get(position).getPath()
												.toString(), holder.imageView,
								displayOptions);
					}
				}

			}
		}
		return convertView;
	}

	/**
	 * Keeps the two child views found at inflate time, so rebinding a recycled cell skips
	 * findViewById.
	 */
	class ViewHolder {
		public ImageView imageView;
		public TextView promptView;
	}
}
