/*
 * Inflates the empty-course placeholder, stretches it to fill its parent, and wires its shopping
 * button. A tap opens the shopping screen when the user is logged in. Otherwise it shows a confirm
 * dialog asking the user to log in, and that dialog's confirm button closes it and opens the login
 * screen.
 */
package com.obdera.medfy.phone.app.ui.widget.holder;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.obdera.frame.extra.ItemHolder2;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.ui.widget.ExitDialog;
import com.obdera.medfy.phone.login.LoginActivity;
import com.obdera.medfy.phone.shopping.ui.ShoppingActivity;

public class EmptyViewHolder extends ItemHolder2<Object, Object> {

	@SuppressWarnings("deprecation")
	public EmptyViewHolder(final Context context) {
		super(View.inflate(context, R.layout.course_empty_view, null));
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		p.gravity = Gravity.CENTER;
		view.setLayoutParams(p);

		View button = view.findViewById(R.id.shoppingButton);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (PageExtra.isLogin()) {
					context.startActivity(new Intent(context,
							ShoppingActivity.class));
				} else {
					// 未登录时提示先登录
					final ExitDialog dialog = new ExitDialog(context);
					// The dialog is shown first, then its views are fetched and relabelled.
					dialog.show();
					ExitDialog.ExitDialogViews views = dialog.getViews();
					views.messageView.setText("请先登录");
					views.confirmButton.setText("登录");
					dialog.setConfirmListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							Intent intent = new Intent(context,
									LoginActivity.class);
							// Hands the shopping screen's class to the login screen under
							// "CLASS_EXTRA", naming where the user was heading.
							intent.putExtra("CLASS_EXTRA",
									ShoppingActivity.class);
							context.startActivity(intent);
						}
					});
				}
			}
		});
	}
}
