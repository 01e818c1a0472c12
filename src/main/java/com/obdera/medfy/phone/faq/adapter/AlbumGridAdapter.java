/*
 * Drives a photo-picker grid where tapping a thumbnail toggles its selection. Three things must
 * stay in step: the item's isSelected flag, selectedCount, and the selectedPaths map. The
 * constructor reads how many images the calling screen already holds from a static list chosen by
 * mode, and the limit applies to those plus the new picks. Thumbnails load through ImageHelper,
 * and its callback sets a bitmap only if the view's tag still names that image. When the limit
 * blocks a new pick, a message with what 0 goes to the caller's handler.
 */
package com.obdera.medfy.phone.faq.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.faq.entity.ImageItem;
import com.obdera.medfy.phone.faq.ui.ArticleActivity;
import com.obdera.medfy.phone.faq.ui.PostActivity;
import com.obdera.medfy.phone.faq.ui.ReplyActivity;
import com.obdera.medfy.phone.faq.view.WjArticleFooterView;
import com.obdera.medfy.phone.health.ui.BabyPhotoTopicsActivity;
import com.obdera.medfy.phone.utils.ImageHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlbumGridAdapter extends BaseAdapter {

	final String tag = getClass().getSimpleName();
	private SelectionListener selectionListener = null;
	Activity activity;
	List<ImageItem> items;
	/**
	 * Public so the caller can read the chosen paths; key and value are the same path, so the map
	 * works as a set.
	 */
	public Map<String, String> selectedPaths = new HashMap<String, String>();
	ImageHelper imageLoader;
	private Handler handler;
	private int selectedCount = 0;
	private int preselectedCount = 0;
	/**
	 * Six by default; only mode 1 (PostActivity.maxImageCount) and mode 5 (ten) replace it.
	 */
	int maxCount = 6;

	public void setSelectionListener(SelectionListener selectionListener) {
		this.selectionListener = selectionListener;
	}

	public AlbumGridAdapter(Activity activity, List<ImageItem> list,
			Handler handler, int mode) {
		this.activity = activity;
		this.items = list;
		this.imageLoader = new ImageHelper();
		this.handler = handler;
		// Other modes leave preselectedCount at zero. For example, in mode 5 with four images
		// already chosen, only six more can be picked.
		if (mode == 1) {
			maxCount = PostActivity.maxImageCount;
			preselectedCount = PostActivity.uploadImages.size();
		} else if (mode == 2) {
			preselectedCount = ReplyActivity.imageList.size();
		} else if(mode == 3){
			preselectedCount = WjArticleFooterView.lists.size();
		}else if (mode == 4){
			preselectedCount = ArticleActivity.uploadImages.size();
		}else if (mode == 5 ){
			preselectedCount = BabyPhotoTopicsActivity.selectedImages.size();
			maxCount = 10;
		}
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final AlbumViewHolder holder;
		if (convertView == null) {
			holder = new AlbumViewHolder();
			convertView = View.inflate(activity, R.layout.ablum_grid_item, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.image);
			holder.selectedIcon = (ImageView) convertView
					.findViewById(R.id.isselected);
			holder.titleView = (TextView) convertView
					.findViewById(R.id.item_image_grid_text);
			convertView.setTag(holder);
		} else {
			holder = (AlbumViewHolder) convertView.getTag();
		}

		final ImageItem item = items.get(position);
		// The tag records which image this cell now shows, so a late callback for an earlier item
		// on the same recycled view can be recognised and ignored.
		holder.imageView.setTag(item.imagePath);
		imageLoader.loadImage(holder.imageView, item.thumbnailPath,
				item.imagePath, imageLoadCallback);
		if (item.isSelected) {
			holder.selectedIcon
					.setImageResource(R.drawable.nvren_btn_picture_selected);
		} else {
			// Resource id 0 clears the tick, since a recycled view may still show one from another
			// item.
			holder.selectedIcon.setImageResource(0);
			holder.titleView.setBackgroundColor(0);
		}
		holder.imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String imagePath = items.get(position).imagePath;
				if ((preselectedCount + selectedCount) < maxCount) {// 当前选择的图片和已经存在的图片之和小于最大数
					// Below the limit a tap toggles either way. With maxCount 6, two preselected
					// and three picked, a fourth pick is allowed and brings the total to six.
					item.isSelected = !item.isSelected;

					if (item.isSelected) {
						holder.selectedIcon
								.setImageResource(R.drawable.nvren_btn_picture_selected);
						selectedCount++;
						if (selectionListener != null) {
							// The listener receives only the picks made in this grid; preselected
							// images are not included.
							selectionListener.onCountChanged(selectedCount);
						}
						selectedPaths.put(imagePath, imagePath);
					} else if (!item.isSelected) {
						holder.selectedIcon
								.setImageResource(-1);
						holder.titleView.setBackgroundColor(0);
						selectedCount--;
						if (selectionListener != null) {
							selectionListener.onCountChanged(selectedCount);
						}
						selectedPaths.remove(imagePath);
					}
				} else {// 当前选择的图片和已存在的图片之和不小于最大数
					// At the limit a tap can only deselect; a tap on an unselected item notifies
					// the handler instead of selecting it.
					if ((preselectedCount + selectedCount) >= maxCount) {
						if (item.isSelected) {
							item.isSelected = (item.isSelected ? false : true);
							holder.selectedIcon
									.setImageResource(-1);
							selectedCount--;
							selectedPaths.remove(imagePath);
						} else {
							Message.obtain(handler, 0).sendToTarget();
						}
					}
				}
			}
		});
		return convertView;
	}

	ImageHelper.ImageCallback imageLoadCallback = new ImageHelper.ImageCallback() {

		@Override
		public void onImageLoaded(ImageView imageView, Bitmap bmp, Object... params) {
			if (imageView != null && bmp != null) {
				String url = (String) params[0];
				// A mismatch means the cell was rebound to another image while this one loaded, so
				// the bitmap is dropped and only logged.
				if (url != null && url.equals((String) imageView.getTag())) {
					imageView.setImageBitmap(bmp);
				} else {
					Log.e(tag, "callback, bmp not match");
				}
			} else {
				Log.e(tag, "callback, bmp null");
			}
		}
	};

	class AlbumViewHolder {
		private TextView titleView;
		private ImageView imageView;
		private ImageView selectedIcon;
	}

	/**
	 * Called with the new count of picks made in this grid after each toggle below the limit.
	 */
	public interface SelectionListener {
		void onCountChanged(int selectedCount);
	}

}
