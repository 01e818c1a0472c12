/*
 * Changes the user's phone number. initViews sets up the title bar, fields and an SMS verification
 * controller, and the activity's onClick sends the back, save and get-code buttons to their
 * actions. Getting a code checks that the number is present, valid and that the network is up
 * before asking the controller to send it. Saving checks the number, the code, the code against
 * the controller and the network, then queues a Volley request built by ModifyItem and closes the
 * screen; the response only shows a toast.
 */
package com.obdera.medfy.phone.personal.ui;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.Logger2;
import com.obdera.frame.utils.DeviceUtils2;
import com.obdera.frame.utils.NetworkUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.ui.widget.ToastBuilder;
import com.obdera.medfy.phone.login.extra.RegiesterDataContrller;
import com.obdera.medfy.phone.personal.util.ModifyItem;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更改手机
 */
public class PhoneChangeActivity extends BaseActivity {

    /**
     * titlebar 控件
     */
    private TextView titleTextView;
    /**
     * Found inside the phone_title bar in initViews, not from the whole layout.
     */
    private TextView leftButton;
    private TextView rightButton;
    private View titleBar;

    private EditText phoneEdit;
    private EditText codeEdit;

    private TextView identifyButton;

    /**
     * 短信验证工具类
     */
    private RegiesterDataContrller registerController;

    @Override
    protected void initContentView() {
        setContentView(R.layout.personal_phonecheck);
    }

    @Override
    protected void initData() {
    }

    /**
     * View.setBackground needs API 16, which the annotation declares.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void initViews() {
        titleBar = findViewById(R.id.phone_title);
        leftButton = (TextView) titleBar.findViewById(R.id.leftButton);
        rightButton = (TextView) titleBar.findViewById(R.id.rightButton);
        titleTextView = (TextView) titleBar.findViewById(R.id.titlebarTextView);
        titleTextView.setText("手机号");
        // 初始化 标题栏
        rightButton.setBackground(null);
        rightButton.setText("保存");

        phoneEdit = (EditText) findViewById(R.id.personal_phone);
        identifyButton = (TextView) findViewById(R.id.personal_identify_btn);
        codeEdit = (EditText) findViewById(R.id.personal_ver);
        // The same instance sends the code in requestPhoneCode and checks it in submitChange, so a
        // code requested on another screen is not known here.
        registerController = new RegiesterDataContrller(this);//短信验证的初始化
    }

    @Override
    protected void initEvents() {

    }

    @Override
    protected void initListeners() {
        // All three are routed to this activity's onClick by view id.
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        identifyButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.leftButton:
                finish();
                break;
            case R.id.rightButton:
                submitChange();
                break;
            case R.id.personal_identify_btn:
                requestPhoneCode();
                break;
            default:
                break;
        }
    }

    private void requestPhoneCode() {
        String text = phoneEdit.getText().toString().trim();
        // After the trim, an empty or whitespace-only entry stops here with the no_phone toast.
        if (text.equals(null) || text.equals("")) {
            showToast(R.drawable.course_labelzy, R.string.no_phone);
            return;
        }
        if (!DeviceUtils2.isValidPhone(text)) {
            showToast(R.drawable.course_labelzy, R.string.phone_false);
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(R.drawable.course_labelzy, R.string.no_internet);
            return;
        }
        // The controller gets the number together with the button and the phone field.
        registerController.sendVerifyCode(text, identifyButton, phoneEdit);
    }
    /**
     * Checks run in order: phone, code, code match and then network; the first failure shows its
     * toast and stops.
     */
    private void submitChange() {
        String code = codeEdit.getText().toString().trim();
        String phone = phoneEdit.getText().toString().trim();
        if (phone.equals("") || phone.equals(null)) {
            showToast(R.drawable.course_labelzy, R.string.no_phone);
            return;
        }
        if (code.equals("") || code.equals(null)) {
            showToast(R.drawable.course_labelzy, R.string.code_notnull);
            return;
        }
        if (!registerController.isVerifyCodeValid(code, phone)) {
            showToast(R.drawable.course_labelzy, R.string.code_false);
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(this)) {
            showToast(R.drawable.course_labelzy, R.string.no_internet);
            return;
        }
        changePhone(phoneEdit.getText().toString().trim());
    }

    // 提交新手机号
    private void changePhone(String phone) {
        // The uid and the new number go into the URL; this StringRequest constructor sends a GET.
        String url = ModifyItem.modifyUserData(this,
                PageExtra.getUid(), phone);
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Only "code" 1 counts as success. A reply that cannot be parsed, or a network
                    // error, shows the failure toast.
                    JSONObject j = new JSONObject(response);
                    // Only "code" 1 counts as success. An unparseable reply or a network error
                    // shows the failure toast.
                    if (j.getInt("code") == 1) {
                        showToast(R.drawable.course_label02zc, R.string.change_seccuse);
                    } else {
                        showToast(R.drawable.course_labelsb, R.string.change_false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast(R.drawable.course_labelsb, R.string.change_false);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
                Logger2.error("PhoneChange", arg0
                        .toString());
                showToast(R.drawable.course_labelsb, R.string.change_false);

            }
        });

        // The screen finishes right after queueing, so the result toast appears after it has
        // closed.
        BaseApplication.getInstance().addToRequestQueue(request);
        finish();
    }

    /**
     * Both arguments are resource ids: a drawable for the icon and a string for the text.
     */
    public void showToast(int icon, int msg) {
        new ToastBuilder(getBaseContext()).setIcon(icon).setText(msg)
                .show();
    }
}
