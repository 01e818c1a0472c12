/*
 * Top navigation bar whose layout comes from the ViewLayout annotation; injectViews in the
 * constructor fills the left, title and right text views into the annotated fields.
 */
package com.obdera.medfy.phone.personal.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obdera.frame.utils.ViewUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.extra.AnnotationManager;
import com.obdera.medfy.phone.app.extra.ViewId;
import com.obdera.medfy.phone.app.extra.ViewLayout;

@ViewLayout(value = R.layout.navigation_bar)
public class TitleView extends AnnotationManager {// 顶部标题栏
	@ViewId(value = R.id.bar_left)
	private TextView leftButton;
	@ViewId(value = R.id.bar_title)
	private TextView titleText;
	@ViewId(value = R.id.bar_right)
	private TextView rightButton;

	@Override
	protected boolean isAnnotationEnabled() {
		return false;
	}

	public TitleView(final Context context) {
		super(context);
		// The annotated fields stay null until this runs, so the padding call and every other
		// method depend on it.
		this.injectViews(context);
		ViewUtils.setPadding(leftButton, 100, 100, 100, 100);
	}

	public void hideRightButton() {
		this.hide(rightButton);
	}

	public void setTitle(String title) {
		this.show(titleText);
		this.setText(titleText, title);
	}

	/** 按钮点击监听 */
	public void setButtonClickListener(View.OnClickListener l) {
		// One listener serves both buttons, so it has to tell them apart by the clicked view.
		leftButton.setOnClickListener(l);
		rightButton.setOnClickListener(l);
	}

}
