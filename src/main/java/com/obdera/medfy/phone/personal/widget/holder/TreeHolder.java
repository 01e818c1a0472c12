/*
 * Shows a percentage as a row of tree images that appear one at a time, with a sun image sliding
 * across above them and a label counting up to the value. setPercent clears the previous run,
 * derives the number of steps from the percent and schedules step and sun messages on the handler.
 * The handler adds steps until stepCount is reached and starts the sun; animateSun waits for the
 * next layout to measure the first step and the sun, then runs one animator for the sun's left
 * margin and one for the label. currentStep, stepCount and the pending listeners are shared across
 * these calls, so a new percent cancels them first.
 */
package com.obdera.medfy.phone.personal.widget.holder;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.frame.extra.ItemHolder2;
import com.obdera.frame.utils.ViewUtils;
import com.obdera.medfy.phone.R;

/**
 *	
 *	进度条树形
 */
public class TreeHolder extends ItemHolder2<String, Object> {
	
	LinearLayout treeContainer;
	Context context;
	ImageView sunView;
	TextView percentText;
	LinearLayout.LayoutParams sunParams;

	/**
	 * currentPercent starts at -1 so the first setPercent with any other value runs; currentStep
	 * counts steps added by the handler and stepCount is the target.
	 */
	int currentStep = 0, stepCount = 0, currentPercent = -1;
	com.nineoldandroids.animation.ValueAnimator sunAnimation, percentAnimation;
	ViewTreeObserver.OnGlobalLayoutListener sunLayoutListener;
	/**
	 * In milliseconds: steps are added every 333 ms (two thirds of this) and the sun and label
	 * animations last stepCount times this.
	 */
	private static int stepDuration = 500;


	public TreeHolder(Context context) {
		super(View.inflate(context,R.layout.tree_layout, null));
		treeContainer = (LinearLayout) view.findViewById(R.id.tree_container);
		sunView = (ImageView) view.findViewById(R.id.sun);
		percentText = (TextView) view.findViewById(R.id.tv_percent);
		sunParams = (LinearLayout.LayoutParams) sunView.getLayoutParams();
		reset();
		this.context = context;
	}
	
	/**
	 * Clears the steps, label and sun margin; stepCount is left for setPercent to set afresh.
	 */
	private void reset() {
		treeContainer.removeAllViews();
		percentText.setText("0%");
		currentStep = 0;
		sunParams.leftMargin = 0;
	}

	public void setPercent(int percent) {
		// A repeated call with the same value does nothing, so an animation in progress is not
		// restarted.
		if (this.currentPercent != percent) {
			this.currentPercent = percent;
			// Pending messages, running animators and a layout listener still waiting are dropped
			// before the reset; otherwise they would add steps or move the sun for the old value.
			handler.removeCallbacksAndMessages(null);
			if (sunAnimation != null) sunAnimation.cancel();
			if (percentAnimation != null) percentAnimation.cancel();
			if (sunLayoutListener != null) sunView.getViewTreeObserver().removeGlobalOnLayoutListener(sunLayoutListener);
			reset();
			// Up to 10 a single step is drawn at once without the handler, a short bottom-aligned
			// step for 0 to 9 and a full one for 10, and the sun starts right away; a negative
			// percent takes neither branch and leaves only the reset, with no steps and 0%.
			if (percent >= 0 && percent <= 10) {
				stepCount = 1;
				addStep(percent == 0 || percent % 10 != 0 ? 60 : 90);
				animateSun(percent);
				if (percent == 0) {
					// no data case, hide the tree
					treeContainer.getChildAt(0).setVisibility(View.INVISIBLE);
				}
			} else if (percent > 10) {
				// Values over 100 are clamped; stepCount is ten for 100 and otherwise the percent
				// over ten rounded up, so both 37 and 40 give 4.
				percent = percent >= 100 ? 100 : percent;
				stepCount = percent == 100 ? 10 : (percent % 10 == 0 ? percent / 10 : percent / 10 + 1);
				// The first step arrives after 333 ms and the sun starts after 500 ms, by which
				// time a first step exists for animateSun to measure.
				sendStepMessage(90, percent, stepDuration * 2 / 3);
				sendStepMessage(40, percent, stepDuration);
			}
			treeContainer.invalidate();
		}
	}

	/**
	 * Both arg1 and arg2 carry the percent; handleMessage reads only arg1.
	 */
	private void sendStepMessage(int msg, int percent, long delay) {
		handler.sendMessageDelayed(handler.obtainMessage(msg, percent, percent), delay);
	}

	/**
	 * Code 60 yields a short step with the second drawable pinned to the bottom, any other code a
	 * full step with the first drawable; every step has weight 1 and 5dp margins on each side,
	 * which animateSun's position formula depends on.
	 */
	private void addStep(int msg) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		ImageView step = new ImageView(context);
		if (msg == 60) {
			params.gravity = Gravity.BOTTOM;
			step.setBackgroundResource(R.drawable.my_data_percentage2_tree);
		} else {
			step.setBackgroundResource(R.drawable.my_data_percentage1_tree);
		}
		params.rightMargin = ViewUtils.dip2px(5);
		params.leftMargin = ViewUtils.dip2px(5);
		step.setLayoutParams(params);
		treeContainer.addView(step);
	}

	/**
	 * Created without a Looper, so messages are handled on the thread that creates the holder.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 60:
				addStep(60);
				break;

			case 90:
				final int percent = msg.arg1;
				// Each 90 message adds a full step and schedules the next until stepCount - 1
				// steps exist; the message that finds currentStep at stepCount - 1 adds the last
				// step, short unless the percent is a multiple of ten, and schedules nothing more.
				// For 37: full steps at 333, 666 and 999 ms, then a short one at 1332 ms.
				if (currentStep < stepCount - 1) {
					sendStepMessage(msg.what, percent, stepDuration * 2 / 3);
					currentStep++;
					addStep(90);
				} else if (currentStep == stepCount - 1) {
					currentStep++;
					addStep(percent % 10 != 0 ? 60 : 90);
				}
				break;
			case 40:
				animateSun(msg.arg1);
				break;

			}
		};
	};

	private void animateSun(final int percent) {
		sunLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				View firstStep = treeContainer.getChildAt(0);
				if (firstStep == null) { // the tree was reset for a new percent before this layout
					sunView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					return;
				}
				LinearLayout.LayoutParams firstStepParams = (LinearLayout.LayoutParams) firstStep.getLayoutParams();
				int marginLeft = firstStepParams.leftMargin;
				int marginRight = firstStepParams.rightMargin;
				int firstStepWidth = firstStep.getMeasuredWidth();
				int firstStepLeft = marginLeft;
				int sunWidth = sunView.getMeasuredWidth();
				// centre the sun above the last step
				int end = firstStepLeft + firstStepWidth / 2 - sunWidth / 2 + (stepCount - 1) * (firstStepWidth + marginRight + marginLeft);
				// Removed before animating so this runs once per animateSun call, even though the
				// margin updates cause further layouts.
				sunView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				// animate sun position
				sunAnimation = com.nineoldandroids.animation.ValueAnimator.ofInt(new int[]{0, end});
				sunAnimation.addUpdateListener(marginListener);
				// Both animations last stepCount * 500 ms, so with 4 steps the sun and the label
				// each take two seconds.
				sunAnimation.setDuration(stepCount * stepDuration);
				sunAnimation.start();
				// animate number
				percentAnimation = com.nineoldandroids.animation.ValueAnimator.ofInt(new int[]{0, percent});
				percentAnimation.addUpdateListener(percentListener);
				percentAnimation.setDuration(stepCount * stepDuration);
				percentAnimation.start();

			}
		};
		// Kept in sunLayoutListener so setPercent can remove it if a new percent arrives before
		// this layout happens.
		sunView.getViewTreeObserver().addOnGlobalLayoutListener(sunLayoutListener);
	}

	com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener marginListener = new com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener() {

		@Override
		public void onAnimationUpdate(com.nineoldandroids.animation.ValueAnimator animation) {
			// setLayoutParams is called again with the same object so the changed margin triggers
			// a new layout.
			sunParams.leftMargin = (Integer) animation.getAnimatedValue();
			sunView.setLayoutParams(sunParams);

		}
	};
	
	com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener percentListener = new com.nineoldandroids.animation.ValueAnimator.AnimatorUpdateListener() {

		@Override
		public void onAnimationUpdate(com.nineoldandroids.animation.ValueAnimator animation) {
			// The label shows the animator's current integer, counting from 0 up to the target
			// percent.
			Integer value = (Integer) animation.getAnimatedValue();
			percentText.setText(value + "%");
		}
	};

}
