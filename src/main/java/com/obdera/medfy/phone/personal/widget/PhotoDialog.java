/*
 * Bottom sheet offering take-photo, pick-from-album and cancel rows for choosing a picture.
 * onCreate builds a vertical list of three inflated rows with a gray divider before the cancel
 * row, then anchors the window at the bottom at full width. Each row dismisses the dialog first;
 * take-photo hands off to the hosting activity, and album pick starts the system image picker,
 * whose result goes to that activity.
 */
package com.obdera.medfy.phone.personal.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.frame.config.ThemeColors;
import com.obdera.frame.utils.ViewUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.personal.ui.PersonalInfoActivity;
import com.obdera.medfy.phone.single.ui.ChatWebActivity;

import java.util.List;

public class PhotoDialog extends com.obdera.frame.widget.BaseDialog {

	public static final int accentColor = ThemeColors.mainColor;

	private LinearLayout container;

	Activity activity;

	public PhotoDialog(Context context) {
		super(context);
		// The cast throws ClassCastException for a non-Activity context; the activity is kept for
		// the photo hand-off and for startActivityForResult.
		activity = (Activity) context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initContent();

		final int screenWidth = getWindow().getWindowManager()
				.getDefaultDisplay().getWidth();
		int gravity = Gravity.BOTTOM;
		initWindow(screenWidth, gravity);
	}

	private void initContent() {
		container = new LinearLayout(getContext());
		container.setOrientation(LinearLayout.VERTICAL);
		container.setBackgroundColor(Color.parseColor("#e7e7e7"));

		View cameraItemView = createItemView(new MenuItem("拍照", accentColor));
		View albumItemView = createItemView(new MenuItem("从相册选择", accentColor));
		View cancelItemView = createItemView(new MenuItem("取消", Color.parseColor("#333333")));

		cancelItemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		cameraItemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				takePhoto();
			}
		});

		albumItemView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
				pickFromAlbum();
			}
		});

		container.addView(cameraItemView);
		container.addView(albumItemView);

		// Spacer of 15 dp converted with the screen density, e.g. 15 × 2.0 = 30 px of top margin
		// above a 1 px line; it becomes child 2 of the container.
		container.addView(createDivider((int) (15 * ViewUtils.density)));

		container.addView(cancelItemView);

		setContentView(container);
	}

	public void takePhoto() {
		// Only these two activity types get the request; any other host makes this a no-op.
		if (activity instanceof PersonalInfoActivity) {
			((PersonalInfoActivity) activity).takePhoto();
		} else if (activity instanceof ChatWebActivity) {
			((ChatWebActivity) activity).takePhoto();
		}
	}

	/**
	 * Index follows container order: 0 camera, 1 album, 2 divider, 3 cancel; container exists only
	 * after onCreate.
	 */
	public View getItemView(int index) {
		return container.getChildAt(index);
	}

	/**
	 * Only texts change; colors and listeners stay. items[i] goes to child i with the divider
	 * skipped. With three items, child 0 gets items[0], child 1 gets items[1], index 2 is skipped,
	 * and cancel (child 3) keeps its text since 3 is not below 3. A fourth item would rename
	 * cancel, and items[2] is never used. Null or empty lists are ignored.
	 */
	public void setItems(List<MenuItem> items) {
		if (items == null || items.isEmpty()) {
			return;
		}

		int newItemCount = items.size();
		int oldItemCount = container.getChildCount();

		int i = 0;
		for (; i < oldItemCount; i++) {
			// index 2 is the divider, not an item
			if (i == 2) {
				continue;
			}

			if (i < newItemCount) {
				MenuItem item = items.get(i);
				((TextView) (getItemView(i)).findViewById(R.id.item_name))
						.setText(item.text);
			}
		}

		container.requestLayout();
	}

	private View createItemView(MenuItem item) {
		View view = View.inflate(getContext(), R.layout.personal_item, null);
		// The row layout's bottom line sits in a RelativeLayout; clearing its left margin makes it
		// start at the row's left edge.
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view
				.findViewById(R.id.line).getLayoutParams();
		layoutParams.leftMargin = 0;
		view.findViewById(R.id.iv_arrow).setVisibility(View.INVISIBLE);
		TextView tv = (TextView) view.findViewById(R.id.item_name);
		tv.setPadding(0, (int) (8 * ViewUtils.density), 0,
				(int) (8 * ViewUtils.density));
		tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		tv.setTextColor(item.textColor);
		tv.setText(item.text);
		tv.setGravity(Gravity.CENTER);
		// Removes compound drawables from the row's text view and centers it in its RelativeLayout
		// parent.
		tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		layoutParams = (RelativeLayout.LayoutParams) tv.getLayoutParams();
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		return view;
	}

	private View createDivider(int marginTop) {
		View view = new View(getContext());
		view.setBackgroundColor(Color.parseColor("#cccccc"));
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 1);
		params.topMargin = marginTop;
		view.setLayoutParams(params);
		return view;
	}

	public void pickFromAlbum() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		// The result arrives in the activity's onActivityResult under this request code, not in
		// this dialog.
		activity.startActivityForResult(intent, 28);
	}

	public static class MenuItem {
		public String text;
		public int textColor;

		public MenuItem(String text, int textColor) {
			this.text = text;
			this.textColor = textColor;
		}
	}

}
