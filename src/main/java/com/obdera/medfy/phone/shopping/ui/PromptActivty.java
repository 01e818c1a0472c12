/*
 * Shows the purchase prompt as HTML built from the "content" extra, the login name and four string
 * resources. Confirming passes the selected courses and the optional "cartData" bundle on to
 * OrderWebActivity, then closes the prompt.
 */
package com.obdera.medfy.phone.shopping.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.utils.NetworkUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.shopping.util.ShoppingToast;
import com.umeng.analytics.MobclickAgent;

/**
 * 购买弹框界面
 */

public class PromptActivty extends BaseActivity {

    /**
     * When null, initViews leaves the text view as the layout defines it.
     */
    private String content;// 展示内容
    private String selectedCourse;//点击选择的课程
    private Button confirmButton;// 确定按钮
    private TextView contentView;// 展示TextView对象

    private static final String TAG = PromptActivty.class.getSimpleName();
    private Bundle cartData;

    /**
     * 结束按钮点击监听
     */
    private View.OnClickListener finishListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * 确定按钮点击监听
     */
    private View.OnClickListener confirmListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The network check comes first, so an empty selection is reported only when online.
            if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                ShoppingToast.showWarning(getApplicationContext(), ShoppingToast.WarningType.NET_WARN);
            } else if (selectedCourse == null || selectedCourse.length() == 0) {
                ShoppingToast.showMessageRes(getApplicationContext(), R.string.shopping_pay_null_toast);
            } else {
                MobclickAgent.onEvent(PromptActivty.this, "trolley_Confirm");
                Intent intent = new Intent(PromptActivty.this,
                        OrderWebActivity.class);
                intent.putExtra("selectCourse", selectedCourse);
                // The bundle is passed on unchanged; OrderWebActivity reads its "voucherData" to
                // build the voucher JSON.
                if(cartData != null) {
                	intent.putExtra("cartData", cartData);
                }
                startActivity(intent);
                // Finishing here means backing out of the order page does not return to this
                // prompt.
                finish();

            }

        }
    };

    @Override
    protected void initContentView() {
        setContentView(R.layout.shopping_prompt);
    }

    @Override
    protected void initData() {
        content = getIntent().getStringExtra("content");
        selectedCourse = getIntent().getStringExtra("selectCourse");
        cartData = getIntent().getBundleExtra("cartData");
    }

    @Override
    protected void initViews() {
        confirmButton = (Button) findViewById(R.id.i_know);
        contentView = (TextView) findViewById(R.id.content);

        if (content != null) {
            StringBuffer sb = new StringBuffer();
            // String.valueOf turns a null login name into the text "null" inside the heading.
            sb.append("<h2>" + getString(R.string.shopping_prompt_content1)
                    + String.valueOf(PageExtra.getLoginName())
                    + getString(R.string.shopping_prompt_content2) + "</h2>")
                    .append(content + "<br />").append("</div>")
                    .append(getString(R.string.shopping_prompt_content3) + "<br/>")
                    .append(getString(R.string.shopping_prompt_content4) + "</p>");
            contentView.setText(Html.fromHtml(sb.toString()));
            // LinkMovementMethod makes any links in the HTML content clickable.
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
        }

    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void initListeners() {
        confirmButton.setOnClickListener(confirmListener);
    }

    @Override
    protected void releaseResources() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	// Only this request code is handled. A matching result code is passed on as this
    	// activity's result, and in either case the prompt closes.
    	if(requestCode == 0x1ce) {
    		if(resultCode == 0x2f7) {
    			setResult(0x2f7);
    		}
    		finish();
    	}
    	
    }

}
