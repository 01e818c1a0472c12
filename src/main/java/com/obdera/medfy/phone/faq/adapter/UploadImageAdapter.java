/*
 * Shows a picture strip from either a list of AddUploadImage paths or a list of ImgUrl addresses,
 * with the int type choosing how paths load and what a tap does. Types 0 and 1 treat paths as
 * local files and prefix the file URI scheme. Type 2 loads remote addresses and swaps the fixed
 * no-image address for a local drawable. Every type except 1 opens MagnifyImageActivity with the
 * path on tap, while type 1 hides the image at the last position.
 */
package com.obdera.medfy.phone.faq.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.faq.entity.AddUploadImage;
import com.obdera.medfy.phone.faq.entity.ImgUrl;
import com.obdera.medfy.phone.faq.ui.MagnifyImageActivity;
import com.obdera.medfy.phone.utils.ViewHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: UploadImageAdapter
 * @Description: 上传图片adapter
 */
public class UploadImageAdapter extends BaseAdapter {

	/** 上传图片集合 */
	private List<AddUploadImage> images = new ArrayList<AddUploadImage>();
	private LayoutInflater inflater;

	private List<ImgUrl> imgUrls = new ArrayList<ImgUrl>();

	private Context context;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	DisplayImageOptions displayOptions;
	/**
	 * Used as 0 or 1 for local files (0 taps open the viewer, 1 does not) and 2 for remote
	 * addresses.
	 */
	int type;

	public UploadImageAdapter(List<AddUploadImage> images, List<ImgUrl> imgUrls,
			Context context, int type) {
		this.type = type;
		inflater = LayoutInflater.from(context);
		// Clears only the field's own initial empty list; the caller's list is then kept by
		// reference, not copied.
		this.images.clear();
		this.images = images;
		this.context = context;
		this.imgUrls = imgUrls;
		displayOptions = ViewHelper
				.createDisplayOptions(R.drawable.qbwt_bufferpicture);
	}

	@Override
	public int getCount() {
		// A null or empty list adds nothing; when both lists are non-empty, the size of imgUrls
		// wins.
		int size = 0;
		if (images != null && images.size() > 0) {
			size = images.size();
		}
		if (imgUrls != null && imgUrls.size() > 0) {
			size = imgUrls.size();
		}
		return size;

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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.nvren_add_image_item, null);
			holder = new ImageViewHolder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.add_imageview);
			holder.promptView = (TextView) convertView
					.findViewById(R.id.addimageview_promot);
			convertView.setTag(holder);
		} else {
			holder = (ImageViewHolder) convertView.getTag();
		}
		if (holder != null) {
			if (holder.imageView != null) {
				String imagePath = null;

				// Visibility is reset on every bind so a recycled row does not stay hidden.
				holder.imageView.setVisibility(View.VISIBLE);
				holder.promptView.setVisibility(View.GONE);
				// A non-null images list is read before imgUrls.
				if (images != null) {
					imagePath = images.get(position).getPath();
				} else if(imgUrls!=null){
					imagePath = imgUrls.get(position).getImage_url();
					if(StringUtils.isEmpty(imagePath)){
						imagePath = imgUrls.get(position).getOrig_url();
					}
				}

				if (imagePath != null) {
					if(type==0	|| type==1){
						imagePath = "file:///" + imagePath;
					}
					imageLoader.displayImage(imagePath, holder.imageView, displayOptions);

				} else {
					// With no path the image is hidden, and the tap listener below still receives
					// a null path.
					holder.imageView.setVisibility(View.GONE);
				}
				
				if(type!=1){
					if (type == 2) {
						// The load started above is cancelled first so it cannot later overwrite
						// the local drawable.
						if ("http://forum.example/images/no_image.gif".equals(imagePath)) {
							imageLoader.cancelDisplayTask(holder.imageView);
							holder.imageView.setImageResource(R.drawable.delete);
						} else {
							imageLoader.displayImage(imagePath, holder.imageView, displayOptions);
						}
					}
					// A final copy for the listener; it holds the path after any file prefix was
					// added.
					final String imgPath = imagePath;
					holder.imageView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,
									MagnifyImageActivity.class);
							intent.putExtra("path",imgPath);
							context.startActivity(intent);

						}
					});
				}else {
					// Type 1 hides the image at the last position, and this needs a non-null
					// images list.
					if(position==images.size()-1){
						holder.imageView.setVisibility(View.GONE);
					}
				}
				
				
			}

		}

		return convertView;
	}



	class ImageViewHolder {

		public ImageView imageView;

		public TextView promptView;
	}

}
