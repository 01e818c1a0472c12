/*
 * Fills a horizontal strip with one thumbnail per ImgUrl, loaded through the shared Universal
 * Image Loader with a buffering placeholder. getView takes image_url, falling back to orig_url
 * when that is empty. When the result is the fixed no-image address and the image width is 1, a
 * local drawable is shown instead. Tapping a thumbnail opens MagnifyImageActivity with the tapped
 * ImgUrl as an extra.
 */
package com.obdera.medfy.phone.faq.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.faq.entity.ImgUrl;
import com.obdera.medfy.phone.faq.ui.MagnifyImageActivity;
import com.obdera.medfy.phone.utils.ViewHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ReplyImageAdapter extends BaseAdapter {
	private List<ImgUrl> imgUrls;
	private Context context;
	/**
	 * The library's shared loader, which has to be configured before displayImage is called.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions displayOptions;
	private LayoutInflater inflater;

	public ReplyImageAdapter(List<ImgUrl> imgUrls, Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.imgUrls = imgUrls;
		displayOptions = ViewHelper
				.createDisplayOptions(R.drawable.qbwt_bufferpicture);
	}

	@Override
	public int getCount() {
		// A null list gives an empty strip.
		return imgUrls == null ? 0 : imgUrls.size();
	}

	@Override
	public Object getItem(int position) {
		return imgUrls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.nvren_reply_img, null);
			holder = new ImageHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.image);
			convertView.setTag(holder);
		} else {
			holder = (ImageHolder) convertView.getTag();
		}
		final ImgUrl imgUrl = imgUrls.get(position);
		if (imgUrl != null) {
			String url="";
			// orig_url is used when image_url is empty, and it must then be non-null, because
			// toString is called on it.
			if(StringUtils.isNotEmpty(imgUrl.getImage_url())){
				url	=imgUrl.getImage_url().toString();	
			}else {
				url	=imgUrl.getOrig_url().toString();
			}
			// Only the fixed no-image address combined with a width of 1 swaps in the local
			// drawable; any other address is loaded normally.
			if (url.equals("http://forum.example/images/no_image.gif")&& imgUrl.getImage_width() == 1) {
				holder.imageView.setImageResource(R.drawable.delete);
			} else {
				imageLoader.displayImage(url, holder.imageView,
						displayOptions);
			}
			// The listener is replaced on every bind so it captures this row's ImgUrl; putExtra
			// requires ImgUrl to be Serializable or Parcelable.
			holder.imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							MagnifyImageActivity.class);
					intent.putExtra("imgUrl", imgUrl);
					context.startActivity(intent);
				}
			});
		}
		return convertView;
	}

	class ImageHolder {
		public ImageView imageView;
	}

}
