/*
 * Builds a popup from player_more_popup that spans the full height. Its content is padded down by
 * titleHeight so it starts below the title bar. Its one handled item closes the popup and opens
 * SettingPlayActivity.
 */
package com.obdera.medfy.phone.course.player.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.personal.ui.SettingPlayActivity;

/**
 * The player's "more" menu, shown below the title bar: it leads to the play settings.
 */
public class MoreMenuPopup extends PopupWindow {

	public MoreMenuPopup(final Context context, int titleHeight) {
		super(View.inflate(context, R.layout.player_more_popup, null),
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		getContentView().setPadding(0, titleHeight, 0, 0);
		getContentView().findViewById(R.id.more_play_setting).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dismiss();
						context.startActivity(new Intent(context, SettingPlayActivity.class));
					}
				});
		// The transparent background drawable is set together with outside touch, so a tap outside
		// the popup dismisses it.
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
	}
}
