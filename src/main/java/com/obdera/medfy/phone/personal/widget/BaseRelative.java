/*
 * RelativeLayout base whose every constructor routes through init, which stores the context, runs
 * the initAttributes hook and then has the subclass inflate its layout. Subclasses can prepare
 * layoutParams in initAttributes with createLayoutParams and use them when inflating.
 */
package com.obdera.medfy.phone.personal.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public abstract class BaseRelative extends RelativeLayout {

	protected RelativeLayout.LayoutParams layoutParams;
	protected Context context;

	public BaseRelative(Context context) {
		super(context);
		init(context);
	}

	public BaseRelative(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BaseRelative(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Runs during the superclass constructor, before subclass field initializers run, so any
	 * subclass field given an initializer would overwrite what inflateLayout stored.
	 */
	private void init(Context context) {
		this.context = context;
		initAttributes();
		inflateLayout(context);
	}

	protected abstract void inflateLayout(Context context);

	protected void initAttributes() {

	}

	protected void createLayoutParams(int width, int height, int rule) {
		layoutParams = new LayoutParams(width, height);
		layoutParams.addRule(rule);
	}
	
	public void setLoadImage(int color) {
        
    }

	// the hosting context is expected to implement View.OnClickListener
	protected void setListener(View... views) {
		// The cast throws ClassCastException when the context is not a listener; null or empty
		// varargs do nothing.
		if (views != null && views.length > 0) {
			for (View view : views) {
				view.setOnClickListener((OnClickListener) context);
			}
		}
	}
	
	/**
	 * Empty override, so a listener passed to this view is dropped; setListener still reaches
	 * ordinary child views because it calls their own setOnClickListener.
	 */
	@Override
	public void setOnClickListener(View.OnClickListener listener) {
        
    }
	
	public void setPullRefreshEnable(boolean pullRefreshEnable) {
        
    }
    
    public void setPullLoadEnable(boolean pullLoadEnable) {
        
    }
}
