/*
 * Builds a phone-verification form in code: a row with a phone-number input beside a send-code
 * button, then a thin gray divider, a code input and another divider, stacked vertically. The
 * constructor calls initView, which assigns a new vertical LinearLayout to container and fills it,
 * and getView returns that container. Callers take the button and the two inputs from the getters
 * to attach click handling and read the entered values.
 */
package com.obdera.medfy.phone.personal.widget.holder;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.frame.extra.ItemHolder2;
import com.obdera.frame.utils.ViewUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.ui.widget.holder.HolderContent;

public class PhoneHolder extends ItemHolder2<Object,Object> {

	/**
	 * Hints for the phone input (index 0) and the code input (index 1).
	 */
	private String[] hints={"请输入您的手机号码","请输入正确的验证码"};
	private TextView sendCodeButton;
	private EditText phoneInput;
	private EditText codeInput;
	private LinearLayout container;
	
	public PhoneHolder(Context context) {
		super(null);
		container = HolderContent.createContainer(context);
		container.setBackgroundColor(Color.WHITE);
		initView(context);
	}
	
	@Override
	public View getView() {
		return container;
	}
	
	/**
	 * Views are appended in the order phone row, divider, code row, divider; each helper adds to
	 * container, so container must be assigned before they run.
	 */
	protected void initView(Context context){
		container=new LinearLayout(context);
		LinearLayout.LayoutParams v=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		container.setLayoutParams(v);
		container.setOrientation(LinearLayout.VERTICAL);
		container.setBackgroundColor(Color.parseColor("#ededed"));
		addPhoneRow(context);
		addDivider(context);
		addCodeRow(context);
		addDivider(context);
	}
	
	
	private void addPhoneRow(Context context){
		LinearLayout row=new LinearLayout(context);
		android.widget.LinearLayout.LayoutParams rparams = new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		row.setBackgroundColor(Color.WHITE);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setLayoutParams(rparams);
		android.widget.LinearLayout.LayoutParams ls = new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		phoneInput = new EditText(context);
		phoneInput.setHint(hints[0]);
		phoneInput.setBackgroundColor(Color.WHITE);
		// The text size goes through dpToPx and is applied as sp, while the padding values here
		// are raw pixels not scaled by density.
		phoneInput.setTextSize(dpToPx(19));
		phoneInput.setPadding(15, 35, 35, 35);
		// The input's weight is 0.7 against the button's 1.0; both use FILL_PARENT width, so
		// LinearLayout divides the row between them using these weights.
		ls.weight = 0.7f;
		// One unit times ViewUtils.density leaves a thin gap under the input.
		ls.bottomMargin = (int) (1 * ViewUtils.density);
		phoneInput.setLayoutParams(ls);
		row.addView(phoneInput);
		
		sendCodeButton = new TextView(context);
		sendCodeButton.setText("获取验证码");
		sendCodeButton.setTextSize(dpToPx(15));
		sendCodeButton.setTextColor(Color.parseColor("#ff8a00"));
		sendCodeButton.setBackgroundResource(R.drawable.register_vertify_selector);
		sendCodeButton.setPadding(15, 15, 15, 15);
		sendCodeButton.setGravity(Gravity.CENTER_HORIZONTAL);
		android.widget.LinearLayout.LayoutParams lwp = new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lwp.weight = 1.0f;
		lwp.gravity = Gravity.CENTER_VERTICAL;
		lwp.rightMargin = (int) (25 * ViewUtils.density);
		sendCodeButton.setLayoutParams(lwp);
		
		row.addView(sendCodeButton);
		container.addView(row);
	}
	
	private void addCodeRow(Context context){
		android.widget.RelativeLayout.LayoutParams v = new android.widget.RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		codeInput = new EditText(context);
		codeInput.setTextSize(dpToPx(19));
		codeInput.setPadding(15, 35, 35, 35);
		codeInput.setBackgroundColor(Color.WHITE);
		codeInput.setHint(hints[1]);
		codeInput.setLayoutParams(v);
		container.addView(codeInput);
		
	}
	   
	
	
	//空白线
    private void addDivider(Context context){
    	View Separate = new View(context);
    	// Height is 1 times ViewUtils.density pixels, in the same gray as the container, so rows
    	// appear separated by a thin gap.
    	android.widget.RelativeLayout.LayoutParams v = new android.widget.RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, (int) (1 * ViewUtils.density));
    	Separate.setBackgroundColor(Color.parseColor("#ededed"));
    	Separate.setLayoutParams(v);
    	container.addView(Separate);
    }
 
	/**
	 * Returns dp * density / scaledDensity for setTextSize, which reads its argument as sp; with
	 * density 2 and scaledDensity 2.4, 19 gives about 15.8, which setTextSize multiplies by 2.4
	 * back to about 38 pixels, the same as 19 * density.
	 */
	private float dpToPx(int dp) {
		float density = ViewUtils.density;
		return dp * density / ViewUtils.scaledDensity;
	}
	
	
	
	public TextView getSendCodeButton(){
		return sendCodeButton;
	}
	
	public EditText getPhoneInput(){
		return phoneInput;
	}
	
	public EditText getCodeInput(){
		return codeInput;
	}
	
	
}
