/*
 * A dialog that shows an update prompt from an inflated layout with a message, an action button, a
 * close button and version text, and sizes itself to three quarters of the screen width. The inner
 * view exposes these widgets as public fields, which callers fill in once the dialog has been
 * created.
 */
package com.obdera.frame.update;

import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.medfy.phone.R;
import com.obdera.frame.widget.BaseDialog;
import com.obdera.frame.widget.BaseLinearLayout;

public class UpdateDialog extends BaseDialog {

	private UpdateView view;

	public UpdateDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The view exists only after onCreate, so getUpdateView returns null and hideCloseButton
		// has no view to act on before the dialog is created.
		view = new UpdateView(getContext());
		setContentView(view);
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		// Example: a display 1080 pixels wide gives a dialog 810 pixels wide.
		int width = display.getWidth() * 3 / 4;
		initWindow(width, Gravity.CENTER);
	}

	public void setDialogCancelable(boolean flag) {
		setCancelable(flag);
	}

	public void hideCloseButton() {
		view.closeButton.setVisibility(View.GONE);
	}

	public UpdateView getUpdateView() {
		return view;
	}

	public class UpdateView extends BaseLinearLayout {

		public TextView message;
		public TextView button;
		public ImageView closeButton;
		public TextView versionText;

		public UpdateView(Context context) {
			super(context);
		}

		@Override
		protected void initView(Context context) {
			super.initView(context);
			// The widget fields are looked up in the inflated layout before it is added to this
			// view.
			View content = View.inflate(context, R.layout.update_layout,
					null);
			this.message = ((TextView) content
					.findViewById(R.id.update_message));
			this.closeButton = ((ImageView) content
					.findViewById(R.id.update_close));
			this.button = ((TextView) content
					.findViewById(R.id.update_btn));
			versionText = (TextView) content
					.findViewById(R.id.update_version);
			addView(content);
		}
	}
}
