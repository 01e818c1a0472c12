/*
 * Course home screen with two tabs, a login prompt and a cart button. The tabs are an SViewPager
 * driven by IndicatorPagerHelper: CoursePagerAdapter gives each tab a white TextView and a
 * fragment. Every onResume refreshes the login tip and requests the user's study history from the
 * course API, signing the request with the stored token and a configured key. History entries
 * whose updateTime is before the current time are saved locally through CourseDao. The activity
 * registers with EventBus in initData and unregisters in onDestroy.
 */
package com.obdera.medfy.phone.app.ui;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.SignUtils;
import com.obdera.frame.extra.ConfigManager;
import com.obdera.frame.log.Logger2;
import com.obdera.frame.utils.DateUtils;
import com.obdera.frame.utils.DeviceUtils2;
import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.indicator.view.indicator.FixedIndicatorView;
import com.obdera.medfy.phone.app.indicator.view.indicator.IndicatorPagerHelper;
import com.obdera.medfy.phone.app.indicator.view.indicator.transition.IndicatorTitleProvider;
import com.obdera.medfy.phone.app.indicator.view.viewpager.SViewPager;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;
import com.obdera.medfy.phone.app.ui.fragment.CourseFirstFragment;
import com.obdera.medfy.phone.app.ui.widget.ExitDialog;
import com.obdera.medfy.phone.course.db.CourseDao;
import com.obdera.medfy.phone.course.entity.CourseItem;
import com.obdera.medfy.phone.course.fragment.CourseFragment;
import com.obdera.medfy.phone.login.LoginActivity;
import com.obdera.medfy.phone.shopping.ui.ShoppingActivity;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * 课程首页
 *
 */
public class CourseFirstActivity extends BaseActivity {
    private FixedIndicatorView indicatorView;
    private SViewPager viewPager;
    private IndicatorPagerHelper indicatorHelper;
    private CoursePagerAdapter pagerAdapter;
    /**
     * getViewForTab indexes this array by position, so it must have at least as many entries as
     * getCount returns.
     */
    private String[] tabTitles = new String[]{"妇幼课堂", "我的课程"};
    private ImageView cartIcon;//购物车icon
    private TextView loginButton, loginTip;//登录 登录画面


    @Override
    protected void initContentView() {
        setContentView(R.layout.course_first_activity);
    }

    @Override
    protected void initData() {
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initViews() {
        indicatorView = (FixedIndicatorView) findViewById(R.id.course_first_indicator);
        viewPager = (SViewPager) findViewById(R.id.course_first_viewPager);
        indicatorHelper = new IndicatorPagerHelper(indicatorView, viewPager);
        loginTip = (TextView) findViewById(R.id.tv_login);
        cartIcon = (ImageView) findViewById(R.id.ivGwch);
        // The visibility set here is recomputed on every onResume, so it also follows a login made
        // on another screen.
        if (PageExtra.isLogin()) {
            loginTip.setVisibility(View.GONE);
        } else {
            loginTip.setVisibility(View.VISIBLE);
        }
        loginButton = (TextView) findViewById(R.id.tv_login);
    }

    /**
     * tabTitleProvider is a field initializer, so it is already set when this method runs. The
     * tabs fade between white and the player_time_text color.
     */
    @Override
    protected void initListeners() {
        //切换动画
        indicatorView.setOnTransitionListener(tabTitleProvider.setColor(ContextCompat.getColor(this, R.color.white), getResources().getColor(R.color.player_time_text)));
        //登录按钮
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoLogin();
            }
        });
        loginTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, LoginActivity.class);
                startActivity(intent);
            }
        });
        //购物车跳转按钮
        cartIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A guest sees a login dialog. The login intent carries ShoppingActivity under
                // "CLASS_EXTRA", so the login screen can forward there.
                if (!PageExtra.isLogin()) {
                    ExitDialog dialog = new ExitDialog(activity);
                    dialog.show();
                    ExitDialog.ExitDialogViews views = dialog.getViews();
                    views.titleView.setText("请先登录");
                    views.confirmButton.setText("登录");
                    dialog.setConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            Intent intent = new Intent(activity, LoginActivity.class);
                            intent.putExtra("CLASS_EXTRA",
                                    ShoppingActivity.class);
                            activity.startActivity(intent);
                        }
                    });
                } else {
                    activity.startActivity(new Intent(activity, ShoppingActivity.class));
                }
            }
        });
    }

    private void gotoLogin() {
        Intent mainIntent = new Intent(CourseFirstActivity.this, LoginActivity.class);
        CourseFirstActivity.this.startActivity(mainIntent);
    }

    @Override
    protected void initEvents() {
        // This needs indicatorHelper, which is created in initViews.
        pagerAdapter = new CoursePagerAdapter(getSupportFragmentManager());
        indicatorHelper.setAdapter(pagerAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    IndicatorTitleProvider tabTitleProvider = new IndicatorTitleProvider() {
        @Override
        public TextView getTextView(View view, int position) {
            return (TextView) view;
        }
    };

    public class CoursePagerAdapter extends IndicatorPagerHelper.IndicatorPagerAdapter {

        public CoursePagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup parent) {
            TextView textView = new TextView(CourseFirstActivity.this);
            textView.setTextColor(Color.WHITE);
            textView.setText(tabTitles[position]);
            return textView;
        }

        @Override
        public Fragment getFragmentForPage(int position) {
            // Any position other than 0 or 1 yields null; getCount keeps the pager within these
            // two.
            switch (position) {
                case 0:
                    return new CourseFirstFragment<>();
                case 1:
                    return new CourseFragment();

            }
            return null;
        }

    }

    //刷新登录状态并同步听课记录
    @Override
    public void onResume() {
        super.onResume();
        if (PageExtra.isLogin()) {
            loginTip.setVisibility(View.GONE);
        } else {
            loginTip.setVisibility(View.VISIBLE);
        }
        // An empty subject id is sent, so the request covers the user without a subject filter.
        loadStudyHistory("");
    }


    public void loadStudyHistory(String eduSubjectId) {
        Map<String, String> map = new HashMap<>();
        String time = DateUtils.formatDate(new Date());
        String version = DeviceUtils2.getVersionName(activity);
        String lastTime = MedfyPreferences.getInstance().getLongTime();
        String pkey = MedfyPreferences.getInstance().getToken();
        // The signature string concatenates uid, subject id, the platform "1", version, time,
        // token and the configured key, in that order. The values sent below must be exactly the
        // ones signed here.
        pkey = SignUtils.sign(PageExtra.getUid() + eduSubjectId + "1" + version + time + pkey + ConfigManager.getInstance().getProperties().getProperty("PERSONAL_KEY3"));
        map.put("pkey", pkey);
        // ltime is taken from preferences and sent as is; this method never updates it.
        map.put("ltime", lastTime);
        map.put("time", time);
        map.put("userID", PageExtra.getUid());
        map.put("eduSubjectID", eduSubjectId);
        map.put("platformSource", "1");
        map.put("version", version);
        String url = StringUtils.buildUrl(ConfigManager.getInstance().getProperties().getProperty("courseapi") + ConfigManager.getInstance().getProperties().getProperty("COURSE_HISTORY_GETNEXTBEGINETIMEBATCH_INTERFACE"), map);
        Logger2.debug(tag, "get next begine time batch" + "\n\t" + "url:" + url);
        StringRequest request = new StringRequest(url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger2.debug(tag, "get next begine time batch" + "\n");
                        try {
                            JSONObject object = new JSONObject(response);
                            String returnCode = object.getString("code");
                            // Any code other than "1" is ignored without logging.
                            if ("1".equals(returnCode)) {
                                JSONArray historyArray = object.getJSONArray("history");
                                int len = historyArray.length();
                                JSONObject json;
                                CourseItem record;
                                for (int i = 0; i < len; i++) {
                                    json = historyArray.getJSONObject(i);
                                    record = new CourseItem();
                                    record.setUid(json.optString("uid"));
                                    record.setCwareId(json.optString("cwareid"));
                                    record.setVideoId(json.optString("videoid"));
                                    record.setNextBeginTime(json.optString("nextBeginTime"));
                                    record.setUpdateTime(json.optString("updateTime"));
                                    record.setCwId(json.optString("cwid"));
                                    record.setSubjectId(json.optString("eduSubjectID"));
                                    Date date = DateUtils.parseDate(json.optString("updateTime"));
                                    // Only entries whose updateTime parses to a date earlier than
                                    // now are saved. Entries with missing, unparseable or future
                                    // times are skipped.
                                    if (date != null && date.before(new Date())) {
                                        CourseDao.saveHistory(record);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // A malformed entry stops the loop, but entries saved before it stay
                            // saved.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request is only logged; no local history changes.
                Logger2.info(tag, "获取听课记录失败" + error.toString());
            }
        });
        // The request is queued under this activity's tag, so it can be cancelled by that tag.
        BaseApplication.getInstance().addRequest(request, tag);
    }
}
