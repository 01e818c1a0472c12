/*
 * Builds one topic card by inflating a layout in the constructor rather than drawing itself;
 * callers take the inflated tree from getView. The constructor sets the activity, topic, list and
 * image options before calling bindData, which needs all of them. bindData fills in the title and
 * first image, then wires a click that opens WjArticleActivity with this topic, its start index
 * and the whole list.
 */
package com.obdera.medfy.phone.faq.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.faq.entity.ImgUrl;
import com.obdera.medfy.phone.faq.ui.WjArticleActivity;
import com.obdera.medfy.phone.faq.view.AnswerImageView;
import com.obdera.medfy.phone.health.entity.TopicItem;
import com.obdera.medfy.phone.utils.ViewHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class ChildView extends View {

	TopicItem topic;
	Activity activity;
	private View rootView;
	private DisplayImageOptions displayOptions;
	int startIndex;
	private ViewHelper.FadeInImageListener imageListener;
	private AnswerImageView imageView;
	/**
	 * 标题
	 */
	private TextView titleView;
	private ArrayList<TopicItem> topicList;

	private LinearLayout childLayout;

	public ChildView(Context context, TopicItem top, int start,
			ArrayList<TopicItem> topicList) {
		super(context);
		// The cast throws if the context is not an Activity; the activity is used both to inflate
		// the layout and to start the article screen.
		activity = (Activity) context;
		startIndex = start;
		topic = top;
		this.topicList = topicList;
		// RGB_565 stores two bytes per pixel, and images are cached in memory and on disk and
		// scaled exactly to the view.
		displayOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory().cacheOnDisc()
				.imageScaleType(ImageScaleType.EXACTLY).build();
		imageListener = new ViewHelper.FadeInImageListener();
		// Inflated with no parent, so the caller must attach getView()'s result itself.
		rootView = LayoutInflater.from(activity).inflate(
				R.layout.nvren_childview, null, false);
		bindData();
		releaseImage();
	}

	public ChildView(Context context) {
		super(context);
	}

	public View getView()
	{
		return rootView;
	}
	public void bindData() {
		imageView = (AnswerImageView) rootView.findViewById(R.id.child_img);
		titleView= (TextView) rootView.findViewById(R.id.topic_title);
		childLayout= (LinearLayout) rootView.findViewById(R.id.child_layout);
		String iv = "";
		List<ImgUrl> iList = topic.getaList();
		// The title is set only when the topic has at least one image entry; otherwise the title
		// view keeps its layout text.
		if (iList != null && iList.size() > 0) {
			ImgUrl imgUrl = iList.get(0);
			String topic_title=topic.getTopicTitle();
			String topicTitle=topic_title;
			int titleLength = topic_title.length();
			// 标题超过15个字时截断并加省略号
			if(titleLength>15){
				topic_title = topic_title.substring(0, Math.min(15, titleLength));
				topicTitle=topic_title+"...";
			}
			titleView.setText(topicTitle);
			if (imgUrl != null) {
				String url = imgUrl.getOrig_url();
				// The original URL is preferred, and the image URL is the fallback when it is
				// empty.
				if (StringUtils.isEmpty(url)) {
					url = imgUrl.getImage_url();
				}
				iv = url;
			}
		}

		// iv stays empty when there is no image list, the first entry is null, or both URLs are
		// empty, so the placeholder is shown.
		if (StringUtils.isEmpty(iv)) {
			imageView.setBackgroundResource(R.drawable.qbwt_bufferpicture);
		} else {
			ImageLoader.getInstance().displayImage(iv, imageView, displayOptions, imageListener);
		}
		childLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent=new Intent(activity,WjArticleActivity.class);
				Bundle bundle =new Bundle();
				bundle.putParcelable("topic",topic);

				// The tapped topic, its startIndex and the full topicList go together in one
				// bundle.
				bundle.putInt("startIndex", startIndex);
				bundle.putParcelableArrayList("list", topicList);
				bundle.putInt("type",7);
				intent.putExtras(bundle);
				activity.startActivity(intent);
			}
		});
		releaseImage();
	}
	/**
	 * Runs at the end of bindData and again from the constructor.
	 */
	public void releaseImage() {
		imageView.onDestroy();
		imageView.destroyDrawingCache();
		imageView.invalidate();
	}

}
