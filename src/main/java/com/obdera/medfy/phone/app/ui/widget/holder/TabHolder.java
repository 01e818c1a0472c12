/*
 * Builds a four-tab bottom bar in code and tracks which tab is selected. initTabs, run by the
 * constructor, fills a horizontal LinearLayout with one equally weighted cell per tab. Each cell
 * holds a centred TextView whose id equals its index, and the last cell also holds a hidden badge.
 * setTabListener gives each cell a click handler that calls selectTab and then the caller's
 * listener. selectTab restyles all four labels only when the index changes, using title and icon
 * arrays indexed by tab position.
 */
package com.obdera.medfy.phone.app.ui.widget.holder;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.frame.extra.ItemHolder2;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.util.MobclickListener;

public class TabHolder extends ItemHolder2<Object, Object> {
	Context context;
	/**
	 * -1 means nothing is selected yet, so the first selectTab call, even for index 0, applies
	 * styles; until then every tab shows the normal style.
	 */
	private int selectedIndex = -1;
	public static final String[] tabTitles = new String[] { "课堂", "问答",
			"发现", "我的" };
	private static final int[] normalIcons = new int[] { R.drawable.tab_2_normal,
			R.drawable.tab_1_normal, R.drawable.tab_3_normal, R.drawable.tab_4_normal };
	private static final int[] selectedIcons = new int[] { R.drawable.tab_2_selected,
			R.drawable.tab_1_selected, R.drawable.tab_3_selected, R.drawable.tab_4_selected };

	public interface TabSelectListener {
		void onTabSelected(int index);

	}

	public void setTabListener(final TabSelectListener listener) {
		LinearLayout localLinearLayout = (LinearLayout) this.view;
		for (int i = 0; i < localLinearLayout.getChildCount(); ++i) {
			// Event key passed to MobclickListener for each tab position; the switch covers
			// positions 0 to 3, which are all the cells initTabs builds.
			String id = "";
			switch (i) {
			case 0:
				id = ("tabindex");
				break;
			case 1:
				id = ("tabclassroom");
				break;
			case 2:
				id = ("tabdiscovery");
				break;
			case 3:
				id = ("tabmy");
				break;
			}
			final int index = i;
			localLinearLayout.getChildAt(i).setOnClickListener(
					new MobclickListener(context, id) {
						@Override
						public void onClick(View v) {
							// Runs the base listener's handling first, then selects, then
							// notifies. If listener is null, only the restyle happens.
							super.onClick(v);
							selectTab(index);
							if (listener != null)
								listener.onTabSelected(index);
						}
					});
		}
	}

	public void selectTab(int index) {
		// Tapping the tab that is already selected skips the restyle, but the click handler still
		// notifies the listener.
		if (selectedIndex != index) {
			selectedIndex = index;
			updateTabStyles(selectedIndex);
		}
	}

	private void updateTabStyles(int index) {
		LinearLayout localLinearLayout = (LinearLayout) this.view;
		for (int i = 0; i < localLinearLayout.getChildCount(); ++i) {
			// Child i's TextView is found by id i, which createTabView set; the icon arrays are
			// indexed by the same i.
			TextView localTextView = (TextView) localLinearLayout
					.getChildAt(i).findViewById(i);
			if (i == index) {
				localTextView.setTextColor(context.getResources().getColor(
						R.color.main_color));
				localTextView.setCompoundDrawablesWithIntrinsicBounds(null,
						context.getResources().getDrawable(selectedIcons[i]), null,
						null);
			} else {
				localTextView.setTextColor(Color.parseColor("#666666"));
				localTextView.setCompoundDrawablesWithIntrinsicBounds(null,
						context.getResources().getDrawable(normalIcons[i]), null,
						null);
			}
		}
	}

	public TabHolder(Context c) {
		super(null);
		context = c;
		initTabs(c);
	}

	private void initTabs(Context context) {
		LinearLayout localLinearLayout = new LinearLayout(context);
		// These padding values are raw pixels.
		localLinearLayout
				.setPadding(0, 15, 0, 10);
		localLinearLayout.setBackgroundColor(Color.WHITE);
		localLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < 4; ++i)
			localLinearLayout.addView(
					createTabView(context, normalIcons[i], tabTitles[i], i), i);
		// Replaces the null view passed to the base constructor, so view is set before
		// setTabListener or selectTab casts it.
		this.view = localLinearLayout;
	}

	private View createTabView(Context context, int resId, String tabTitle,
			int index) {
		RelativeLayout localRelativeLayout = new RelativeLayout(context);
		// A weight of 1.0 lets the four cells share the bar's width equally.
		LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
		localLayoutParams.gravity = Gravity.CENTER;
		localRelativeLayout.setLayoutParams(localLayoutParams);
		TextView localTextView = new TextView(context);
		localTextView.setId(index);
		localTextView.setTextColor(Color.parseColor("#666666"));
		localTextView.setCompoundDrawablesWithIntrinsicBounds(null, context
				.getResources().getDrawable(resId), null, null);
		localTextView.setCompoundDrawablePadding(6);
		localTextView.setGravity(Gravity.CENTER);
		localTextView.setTextSize(10);
		localTextView.setText(tabTitle);
		RelativeLayout.LayoutParams textViewLayoutParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		textViewLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		localTextView.setLayoutParams(textViewLayoutParam);
		// Only the last tab, index 3, gets a badge.
		if (index == 3) {
			addNewBadge(localRelativeLayout, index);
		}
		localRelativeLayout.addView(localTextView);
		return localRelativeLayout;
	}

	private void addNewBadge(RelativeLayout localRelativeLayout, int index) {
		ImageView localImageView = new ImageView(context);
		// The badge starts hidden.
		localImageView.setVisibility(View.GONE);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		localImageView.setImageResource(R.drawable.my_ico_new);
		// Placed right of the TextView with id 3 and aligned to the cell's top. RelativeLayout
		// resolves this id rule among siblings, even though the badge is added before the text.
		layoutParams.addRule(RelativeLayout.RIGHT_OF, index);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParams.rightMargin = 5;
		localImageView.setLayoutParams(layoutParams);
		// The id is 997 + 3 = 1000, which is the id setBadgeVisible looks up.
		localImageView.setId(997 + index);
		localRelativeLayout.addView(localImageView);
	}

	/** 显示或隐藏第4个标签上的新标记 */
	public void setBadgeVisible(boolean visible) {
		LinearLayout localLinearLayout = (LinearLayout) this.view;

		try {
			// Looks up the badge with id 1000 in cell 3; any failure is printed rather than
			// thrown.
			localLinearLayout.getChildAt(3).findViewById(1000)
					.setVisibility(visible ? View.VISIBLE : View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
