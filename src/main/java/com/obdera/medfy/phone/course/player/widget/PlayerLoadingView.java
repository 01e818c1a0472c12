/*
 * An ImageView that spins its image about its own centre, once per second, endlessly and at even
 * speed. Hiding it stops the spin.
 */
package com.obdera.medfy.phone.course.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * The buffering indicator over the video: its image turns while loading.
 */
public class PlayerLoadingView extends ImageView {

	public PlayerLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startLoading() {
		// A spin that is still running is left alone, so repeated calls during buffering do not
		// restart it from 0 degrees.
		if (getAnimation() != null && !getAnimation().hasEnded()) {
			return;
		}
		RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(1000);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setInterpolator(new LinearInterpolator());
		startAnimation(rotate);
	}

	@Override
	public void setVisibility(int visibility) {
		// Both INVISIBLE and GONE clear the animation, so the next startLoading begins a fresh
		// one.
		if (visibility != VISIBLE) {
			clearAnimation();
		}
		super.setVisibility(visibility);
	}
}
