/*
 * A drop-down panel holding a DragGrid of forum channels, used to pick a channel. Showing it
 * switches several host views passed to the constructor into an expanded state: the panel layout
 * and switch bar become visible, the column bar is hidden, and the more button and tab background
 * change. Dismissing it reverses those changes and hands the adapter's channel list and the
 * selected position back through OperationTopics.refresh. This happens whether the panel closes
 * from a grid tap, an outside touch, or a second showPopupWindows call.
 */
package com.obdera.medfy.phone.faq.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.faq.adapter.ChannelGridAdapter;
import com.obdera.medfy.phone.faq.entity.AnswerForum;

import java.util.ArrayList;

/**
 * 论坛频道编辑
 */
public class ChannelPopWindow extends PopupWindow implements
		AdapterView.OnItemClickListener {
	private View view;
	private ChannelGridAdapter userAdapter;
	ArrayList<AnswerForum> userChannelList = new ArrayList<AnswerForum>();
	private DragGrid userGridView;
	Context context;
	/**
	 * While true, grid taps are ignored. Nothing in this class sets it.
	 */
	boolean isMove = false;
	LinearLayout layout;
	ImageView moreBtn;
	View switch_toic_layout;
	RelativeLayout rl_column;
	LinearLayout tads_layout;
	ViewPager mViewPager;
	OperationTopics operation;
	/**
	 * Index of the selected channel. It starts at the constructor value and is overwritten by a
	 * grid tap just before dismiss reports it.
	 */
	int position;
	/**
	 * @param items
	 *            传递过来的数据
	 */
	public ChannelPopWindow(OperationTopics oper, Context ctx,
			ArrayList<AnswerForum> items, ImageView more,
			View switch_toic_layout, RelativeLayout rl_column,
			LinearLayout layout, LinearLayout tads_layout, ViewPager mViewPager,int position) {
		super(ctx);
		this.context = ctx;
		this.userChannelList = items;
		this.layout = layout;
		this.moreBtn = more;
		this.switch_toic_layout = switch_toic_layout;
		this.rl_column = rl_column;
		this.tads_layout = tads_layout;
		this.mViewPager = mViewPager;
		this.operation = oper;
		this.position=position;

		initView();
	}

	private void initView() {
		view = LayoutInflater.from(context).inflate(R.layout.nvren_channel,
				null);
		Resources res = context.getResources();

		userGridView = (DragGrid) view.findViewById(R.id.userGridView);

		userGridView.setOnItemClickListener(this);

		userGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// The adapter gets the same list object and the current position, and refresh later reads
		// its list back through getChannelList.
		userAdapter = new ChannelGridAdapter(context, userChannelList,position);
		userGridView.setAdapter(userAdapter);
		setContentView(view);
		int w = ((Activity) context).getWindowManager().getDefaultDisplay()
				.getHeight();
		int h = ((Activity) context).getWindowManager().getDefaultDisplay()
				.getWidth();
		// h is the display width, so the panel spans the screen.
		this.setWidth(h);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// An empty BitmapDrawable background is set so that outside touches and the back key can
		// close the panel.
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setOutsideTouchable(true);
		this.setFocusable(true);

		userGridView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View itemView, int itemPosition, long id) {

						// Returning false leaves the long press unconsumed.
						return false;
					}
				});

	}

	public void showPopupWindows(int index) {
		if (!this.isShowing()) {
			// The panel is anchored below tads_layout, and the host views are switched to their
			// expanded state only when it opens.
			this.showAsDropDown((tads_layout), tads_layout
					.getLayoutParams().width,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			layout.setVisibility(View.VISIBLE);
			moreBtn.setBackgroundResource(R.drawable.nvren_classify_topswitching_btn_packup);
			switch_toic_layout.setVisibility(View.VISIBLE);
			rl_column.setVisibility(View.GONE);
			tads_layout.setBackgroundResource(R.color.btn_item_normal);
		} else {
			this.dismiss();
		}
	}

	@Override
	@SuppressLint("ResourceAsColor")
	public void onItemClick(AdapterView<?> parent, final View view,
			int position, long id) {
		if (isMove) {
			return;
		}
		switch (parent.getId()) {
		case R.id.userGridView:
			// The tapped index is stored before dismiss, because dismiss is what passes it to
			// refresh.
			this.position=position;
			this.dismiss();
			break;

		default:
			break;
		}
	}

	@Override
	public void dismiss() {
		// Every way of closing the panel goes through this override, so refresh runs even without
		// a tap, carrying the unchanged position.
		super.dismiss();
		moreBtn.setBackgroundResource(R.drawable.nvren_classify_topswitching_btn_openup);
		switch_toic_layout.setVisibility(View.GONE);
		rl_column.setVisibility(View.VISIBLE);
		layout.setVisibility(View.GONE);
		tads_layout.setBackgroundResource(R.color.white);
		operation.refresh(userAdapter.getChannelList(),position);
	}

	public interface OperationTopics {
		/**
		 * 刷新频道和ViewPage
		 */
		public void refresh(ArrayList<AnswerForum> items,int position);
	}
}
