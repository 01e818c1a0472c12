/*
 * Abstract dialog that asks subclasses for two setup hooks and runs them from onCreate: initViews
 * first, then initData, both before Dialog's own onCreate, so views built in initViews already
 * exist when initData fills them.
 */
package com.obdera.medfy.phone.personal.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

public abstract class BaseDialog extends Dialog implements DialogInterface {
	
	public BaseDialog(Context context) {
		super(context);
	}
	
	public BaseDialog(Context context, int theme, int height) {
		super(context, theme);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		initViews();
		initData();
		super.onCreate(savedInstanceState);
	}
	
	public abstract void initViews();
	
	public abstract void initData();
}
