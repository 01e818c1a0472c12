/*
 * Inflates one overlay layout and sets its two images to the drawables given to the constructor.
 * The caller attaches the view from getDownView wherever it likes. A tap on the close button is
 * forwarded to the listener that is set at the time of the tap.
 */
package com.obdera.medfy.phone.health.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.obdera.medfy.phone.R;

/**
 * Overlay with one reference temperature curve and its explanation; its close button reports to
 * an OnCloseViewListener.
 */
public class PopwindowDown {

	public interface OnCloseViewListener {
		void onClick();
	}

	private View downView;
	private OnCloseViewListener listener;

	public PopwindowDown(Context context, int lineDrawable, int introDrawable) {
		// Inflated with a null root, so the root's XML layout params are not applied until the
		// caller adds the view to a parent.
		downView = LayoutInflater.from(context).inflate(R.layout.nvren_popwindow_down, null);
		((ImageView) downView.findViewById(R.id.pop_down_line)).setImageResource(lineDrawable);
		((ImageView) downView.findViewById(R.id.pop_down_intro)).setImageResource(introDrawable);
		downView.findViewById(R.id.pop_down_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap before setOnCloseViewListener has been called does nothing.
				if (listener != null) {
					listener.onClick();
				}
			}
		});
	}

	public View getDownView() {
		return downView;
	}

	public void setOnCloseViewListener(OnCloseViewListener listener) {
		this.listener = listener;
	}
}
