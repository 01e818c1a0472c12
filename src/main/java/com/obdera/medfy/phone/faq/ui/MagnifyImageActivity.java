/*
 * Shows one image full screen in a zoomable PhotoView, and a tap on the photo closes the screen.
 * The image source is worked out in initContentView from either an "imgUrl" parcelable or a plain
 * "path" extra, and initViews then loads it.
 */
package com.obdera.medfy.phone.faq.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.faq.entity.ImgUrl;
import com.obdera.medfy.phone.utils.ApiRequests;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class MagnifyImageActivity extends BaseActivity {
	private String imageUrl;
	private  String path;
	private ImgUrl imgUrl;
	private int imageWidth;
	private  int imageHeight;
	@Override
	protected void initContentView() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.nvren_activity_magnify_image);
		// getExtras() must be non-null here; both extras are read, and imgUrl takes precedence
		// when it is present.
		path = getIntent().getExtras().getString("path");
		imgUrl = (ImgUrl) getIntent().getExtras().getParcelable("imgUrl");
		imageUrl = null;
		if (imgUrl == null) {
			imageUrl = path;
		} else {
			imageUrl = imgUrl.getOrig_url();
			imageWidth = imgUrl.getOrig_w();
			imageHeight = imgUrl.getOrig_h();
			// If either original dimension is zero, both fall back to the image_width/image_height
			// pair.
			if (imageWidth == 0 || imageHeight == 0) {
				imageWidth = imgUrl.getImage_width();
				imageHeight = imgUrl.getImage_height();
			}
			imageWidth = dpToPx(MagnifyImageActivity.this, imageWidth);
			imageHeight = dpToPx(MagnifyImageActivity.this, imageHeight);
			// Prefers the original URL and falls back to image_url when the original one is empty.
			if(StringUtils.isEmpty(imageUrl)){
				imageUrl=imgUrl.getImage_url().toString();
			}else{
				imageUrl=imgUrl.getOrig_url().toString();
			}
		}
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void initViews() {
		PhotoView photoView = (PhotoView) findViewById(R.id.photoView);
		photoView.setBackgroundColor(Color.BLACK);
		// A null or empty URL shows a toast and leaves the black, empty view.
		if (imageUrl != null && !imageUrl.equals("")) {
			if (imageUrl.equals("http://bbs.forum.example/images/no_image.gif")) {//实现查看大图时，没获取到网址时，显示删除的默认图片
				photoView.setImageResource(R.drawable.delete);
			} else {
				ApiRequests.loadImage(MagnifyImageActivity.this, photoView, imageUrl, R.drawable.nvren_bufferpicture_big);
			}
		} else {
			Toast.makeText(MagnifyImageActivity.this, "对不起，图片不存在", Toast.LENGTH_LONG).show();
		}
		photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {

			public void onOutsidePhotoTap() {

			}

			@Override
			public void onPhotoTap(View arg0, float arg1, float arg2) {
				MagnifyImageActivity.this.finish();
			}
		});
	}

	@Override
	protected void initListeners() {
		
	}

	@Override
	protected void initEvents() {
		
	}
	/**
	 * Multiplies by screen density and adds 0.5 so the cast rounds instead of truncating, e.g. 101
	 * at density 1.5 gives 151.5 + 0.5 = 152.
	 */
	public static int dpToPx(Context context, float f) { 
		    return (int) ((f * context.getResources().getDisplayMetrics().density) + 0.5f); 
		}
}
