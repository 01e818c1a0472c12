/*
 * Shows a form of body measurements for the uid taken from PageExtra and pre-fills it from the
 * local HealthDBService record of type "1". Tapping the action button runs validateAndSubmit. It
 * copies every input into the string fields, checks each against fixed ranges and only then calls
 * submitBodyInfo. That sends a signed GET request through the application's Volley queue. A reply
 * with code "1" writes the values back to the local store, by update or else insert, and closes
 * the screen, while loadingDialog is shown for the request and dismissed whichever way it ends.
 */
package com.obdera.medfy.phone.health.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.SignUtils;
import com.obdera.frame.utils.DateUtils;
import com.obdera.frame.utils.StringUtils;
import com.obdera.frame.widget.ToastUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.ui.ModelApplication;
import com.obdera.medfy.phone.faq.view.CircleProgressDialog;
import com.obdera.medfy.phone.health.entity.MyBodyInfo;
import com.obdera.medfy.phone.health.service.HealthDBService;
import com.obdera.medfy.phone.utils.AppConfig;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 三维各部尺寸界面
 *
 */
public class MyBodyInfoActivity extends BaseActivity {
    private TextView titleView;
    private Context context;
    private Dialog loadingDialog;
    /**
     * Raw input text for each measurement, set by validateAndSubmit and read later by
     * submitBodyInfo and its response listener; these stay empty until the first save attempt.
     */
    private String height = "";
    private String weight = "";
    private String chest = "";
    private String waist = "";
    private String hip = "";
    private String ham = "";
    private String shank = "";
    ModelApplication appModel;
    private String uid = "";
    private HealthDBService healthDbService;
    private MyBodyInfo bodyInfo;
    private ModelApplication modelApp;
    private TextView backView;
    private TextView actionView;
    private EditText heightEdit;
    private EditText standardWeightEdit;
    private EditText chestEdit;
    private EditText waistEdit;
    private EditText hipEdit;
    private EditText hamEdit;
    private EditText shankEdit;
    /**
     * Appended to uid and the timestamp before signing, producing the pkey request parameter.
     */
    String saltKey = "YOUR_SIGN_KEY";
    /**
     * Read from the intent extra "flag", where a missing extra gives 0; 0 selects the title "修改信息"
     * and any other value selects "保存信息".
     */
    int flag = 0;

    public MyBodyInfoActivity() {
        // Created in the constructor, so the service already exists when initViews reads the
        // stored record.
        healthDbService = new HealthDBService(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.nvren_myweight_info);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void releaseResources() {

    }

    /**
     * Hides the keyboard only when the input method is active and the focused view has a window
     * token; any exception is printed and ignored.
     */
    private void hideSoftInput() {
        try {
            if (((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).isActive()) {
                if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void initData() {
        context = this;
        appModel = new ModelApplication();
        bodyInfo = new MyBodyInfo();
        modelApp = (ModelApplication) getApplication();
        // Starts as the uid from PageExtra; a successful save replaces it with the uid returned by
        // the server.
        uid = PageExtra.getUid();
        flag = getIntent().getIntExtra("flag", 0);
        titleView = (TextView) findViewById(R.id.titleTextView);
        if (flag == 0) {
            titleView.setText("修改信息");
        } else {
            titleView.setText("保存信息");
        }
    }

    @Override
    protected void initViews() {
        backView = (TextView) findViewById(R.id.backButton);
        backView.setVisibility(View.VISIBLE);
        actionView = (TextView) findViewById(R.id.actionButton);
        actionView.setVisibility(View.VISIBLE);
        actionView.setText("保存");
        heightEdit = ((EditText) findViewById(R.id.myweight_height));
        standardWeightEdit = ((EditText) findViewById(R.id.myweight_normweight));
        chestEdit = ((EditText) findViewById(R.id.myweight_chest));
        waistEdit = ((EditText) findViewById(R.id.myweight_waist));
        hipEdit = ((EditText) findViewById(R.id.myweight_hip));
        hamEdit = ((EditText) findViewById(R.id.myweight_ham));
        shankEdit = ((EditText) findViewById(R.id.myweight_shank));

        // Reads the stored record for this uid with type "1", the same type that a successful save
        // writes.
        bodyInfo = healthDbService.getBodyInfo(uid, "1", "");
        if (bodyInfo != null && !"".equals(bodyInfo)) {
            fillInputs(bodyInfo);
        }
        hideSoftInput();
    }

    /**
     * A field is shown only if isNumeric accepts it, and its text is passed through
     * Float.parseFloat, so "170" appears as "170.0" and ".5" as "0.5"; values that fail the check
     * leave their input blank.
     */
    private void fillInputs(MyBodyInfo bodyInfo) {
        if (bodyInfo != null) {
            heightEdit.setText(isNumeric(bodyInfo.getHeight()) ? (Float.parseFloat(bodyInfo.getHeight()) + "") : "");
            standardWeightEdit.setText(isNumeric(bodyInfo.getStandardweight()) ? (Float.parseFloat(bodyInfo.getStandardweight()) + "") : "");
            chestEdit.setText(isNumeric(bodyInfo.getChest()) ? (Float.parseFloat(bodyInfo.getChest()) + "") : "");
            waistEdit.setText(isNumeric(bodyInfo.getWaist()) ? (Float.parseFloat(bodyInfo.getWaist()) + "") : "");
            hipEdit.setText(isNumeric(bodyInfo.getHip()) ? (Float.parseFloat(bodyInfo.getHip()) + "") : "");
            hamEdit.setText(isNumeric(bodyInfo.getHam()) ? (Float.parseFloat(bodyInfo.getHam()) + "") : "");
            shankEdit.setText(isNumeric(bodyInfo.getShank()) ? (Float.parseFloat(bodyInfo.getShank()) + "") : "");
        }
    }

    /**
     * The whole string must match an optional sign followed by digits with an optional fraction,
     * or a bare fraction: "-12", "+3.5" and ".75" pass, while "3.", "1e5", " 12" and anything
     * StringUtils.isEmpty treats as empty fail.
     */
    public static boolean isNumeric(String str) {
        return StringUtils.isEmpty(str) ? false : str.matches("^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+)))$");
    }

    @Override
    protected void initListeners() {
        // Both buttons are routed to this activity's onClick.
        backView.setOnClickListener(this);
        actionView.setOnClickListener(this);
    }

    @Override
    protected void initEvents() {

    }

    private void submitBodyInfo() {
        Map<String, String> paramMap = new HashMap<String, String>();
        // The same timestamp string is both signed into pkey and sent as "time", so the two values
        // agree.
        String timestamp = DateUtils.format(new Date());
        paramMap.put("pkey", SignUtils.sign(uid + timestamp + saltKey));
        paramMap.put("time", timestamp);
        paramMap.put("uid", uid);
        // Local names map to server parameter names as follows: chest→bust, hip→hips, ham→thigh
        // and shank→calf; optional fields left blank are sent as empty strings.
        paramMap.put("height", height);
        paramMap.put("weight", weight);
        paramMap.put("bust", chest);
        paramMap.put("waist", waist);
        paramMap.put("hips", hip);
        paramMap.put("thigh", ham);
        paramMap.put("calf", shank);

        String url = AppConfig.getServiceTimeBaseUrl()
                + "/newApi/other/ws/saveBodyInfo.shtm";
        // Every parameter goes into the URL query string, which matches the GET method used below.
        url = StringUtils.buildUrl(url, paramMap);
        // Any dialog still showing is dismissed before the field is pointed at a new one, so the
        // old dialog is not left on screen.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = CircleProgressDialog.createLoadingDialog(this, "请稍后...,正在加载...");
        // Nothing here listens for the dialog being cancelled, so cancelling it does not cancel
        // the request.
        loadingDialog.setCancelable(true);
        loadingDialog.show();
        // method 0 is GET
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener() {
            // This bodyInfo belongs to the listener and is separate from the activity field of the
            // same name.
            private MyBodyInfo bodyInfo;

            @Override
            public void onResponse(Object response) {
                parseResponse((JSONObject) response);
            }

            public void parseResponse(JSONObject json) {
                try {
                    // Only a code of "1" counts as success; if a success reply has no "uid",
                    // getString throws JSONException before anything is stored.
                    if (json != null && !json.isNull("code")) {
                        if (json.getString("code").equals("1")) {
                            uid = json.getString("uid");
                            bodyInfo = new MyBodyInfo();
                            bodyInfo.setBodyweight(weight);
                            bodyInfo.setChest(chest);
                            bodyInfo.setHam(ham);
                            bodyInfo.setHeight(height);
                            bodyInfo.setHip(hip);
                            bodyInfo.setShank(shank);
                            bodyInfo.setStandardweight(weight);
                            bodyInfo.setType("1");
                            bodyInfo.setWaist(waist);
                            bodyInfo.setUid(uid);

                            // The update count decides the path: 0 means no row was changed, so
                            // the record is inserted and the grade is set to 1, otherwise the
                            // grade is set to 0.
                            int update = healthDbService.updateBodyInfo(bodyInfo);

                            if (update == 0) {
                                PageExtra.setGrade(1);
                                healthDbService.insertBodyInfo(bodyInfo);
                            } else {
                                PageExtra.setGrade(0);
                            }

                            healthDbService.getBodyInfo(uid, "1", "");

                            // finish() does not stop this method, so the dialog dismissal below
                            // still runs.
                            finish();
                        }
                        json.isNull("msg");
                    }

                } catch (JSONException e) {

                    e.printStackTrace();
                }

                // Runs after success, other codes and JSON errors alike, so the dialog is closed
                // whenever a reply arrives.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Only Volley errors reach this listener; replies with other codes were handled in
                // parseResponse.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                ToastUtils.showShort(context, "网络连接错误");
            }
        });

        // The request goes onto the application-wide queue under this activity's tag.
        BaseApplication.getInstance().addToRequestQueue(request, tag);
    }

    /**
     * Height (150–190) and weight (20–150) are required, and the remaining fields are optional but
     * must lie in 20–150 when given. Bounds are inclusive, so 150 passes and 149.9 fails. The
     * first failure shows a toast and returns without sending, so with height "175" and weight
     * empty only the weight message appears.
     */
    private void validateAndSubmit() {
        // 获取数值
        height = heightEdit.getText().toString();
        weight = standardWeightEdit.getText().toString();
        chest = chestEdit.getText().toString();
        waist = waistEdit.getText().toString();
        hip = hipEdit.getText().toString();
        ham = hamEdit.getText().toString();
        shank = shankEdit.getText().toString();
        if (StringUtils.isEmpty(height)) {
            ToastUtils.showShort(context, "你好，身高是必填项");
            return;
        } else if (!isNumeric(height)) {
            ToastUtils.showShort(context, "你好，身高在150cm-190cm之间");
            return;
        } else if (Float.parseFloat(height) < 150 || Float.parseFloat(height) > 190) {
            ToastUtils.showShort(context, "你好，身高在150cm-190cm之间");
            return;
        } else {
            if (StringUtils.isEmpty(weight)) {
                ToastUtils.showShort(context, "你好，体重是必填项");
                return;
            } else if (!isNumeric(weight)) {
                ToastUtils.showShort(context, "你好，体重范围在20KG-150KG");
                return;
            } else if (Float.parseFloat(weight) < 20 || Float.parseFloat(weight) > 150) {
                ToastUtils.showShort(context, "你好，体重范围在20KG-150KG");
                return;
            } else {
                // An empty optional field skips its checks entirely.
                if (!StringUtils.isEmpty(chest)) {
                    if (!isNumeric(chest)) {
                        ToastUtils.showShort(context, "你好，胸围范围在20cm-150cm");
                        return;
                    } else if (Float.parseFloat(chest) < 20 || Float.parseFloat(chest) > 150) {
                        ToastUtils.showShort(context, "你好，胸围范围在20cm-150cm");
                        return;
                    }
                }
                if (!StringUtils.isEmpty(waist)) {
                    if (!isNumeric(waist)) {
                        ToastUtils.showShort(context, "你好，腰围范围在20cm-150cm");
                        return;
                    } else if (Float.parseFloat(waist) < 20 || Float.parseFloat(waist) > 150) {
                        ToastUtils.showShort(context, "你好，腰围范围在20cm-150cm");
                        return;
                    }
                }
                if (!StringUtils.isEmpty(hip)) {
                    if (!isNumeric(hip)) {
                        ToastUtils.showShort(context, "你好，臀围范围在20cm-150cm");
                        return;
                    } else if (Float.parseFloat(hip) < 20 || Float.parseFloat(hip) > 150) {
                        ToastUtils.showShort(context, "你好，臀围范围在20cm-150cm");
                        return;
                    }
                }
                if (!StringUtils.isEmpty(ham)) {
                    if (!isNumeric(ham)) {
                        ToastUtils.showShort(context, "你好，大腿范围在20cm-150cm");
                        return;
                    } else if (Float.parseFloat(ham) < 20 || Float.parseFloat(ham) > 150) {
                        ToastUtils.showShort(context, "你好，大腿范围在20cm-150cm");
                        return;
                    }
                }
                if (!StringUtils.isEmpty(shank)) {
                    if (!isNumeric(shank)) {
                        ToastUtils.showShort(context, "你好，小腿范围在20cm-150cm");
                        return;
                    } else if (Float.parseFloat(shank) < 20 || Float.parseFloat(shank) > 150) {
                        ToastUtils.showShort(context, "你好，小腿范围在20cm-150cm");
                        return;
                    }
                }
                submitBodyInfo();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // super.onClick runs first, so the base class handles the click before this switch does.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.backButton:
                finish();
                break;
            case R.id.actionButton:
                validateAndSubmit();
                break;
            default:
                break;
        }
    }
}
