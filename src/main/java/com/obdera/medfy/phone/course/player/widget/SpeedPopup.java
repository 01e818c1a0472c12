package com.obdera.medfy.phone.course.player.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.obdera.medfy.phone.R;

/**
 * The speed choices of the player (0.8x to 1.8x); a tap goes to the listener, which tells them
 * apart by id.
 */
public class SpeedPopup extends PopupWindow {

	public SpeedPopup(Context context, View.OnClickListener listener) {
		super(View.inflate(context, R.layout.player_speed_popup, null),
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		int[] ids = {R.id.speedbutton_layout, R.id.speed_btn_half, R.id.speed_btn_one,
				R.id.speed_btn_two, R.id.speed_btn_three, R.id.speed_btn_four, R.id.speed_btn_five};
		for (int id : ids) {
			getContentView().findViewById(id).setOnClickListener(listener);
		}
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
	}
}
