/*
 * Builds a fixed-title screen of three fragments for the "uid" extra, with a clickable TextView
 * tab above each page. initPages fills fragments and tabViews in matching order, opens the page
 * named by the "tab" extra and attaches pageChangeListener, through which both tab clicks and
 * swipes recolour the tabs. When page 1 is showing and the user taps one of the other two tabs,
 * the back button or the back key, the current time is stored through
 * MedfyPreferences.setReplyMyTime. Two tab views sit in public static fields that onResume points
 * at this instance and onDestroy clears while they still do.
 */
package com.obdera.medfy.phone.faq.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;
import com.obdera.medfy.phone.faq.adapter.FragmentListPagerAdapter;
import com.obdera.medfy.phone.faq.view.MyQuestionView;
import com.obdera.medfy.phone.faq.view.MyReplyView;
import com.obdera.medfy.phone.faq.view.ReplyMyView;
import com.obdera.medfy.phone.utils.TimeUtil;

import java.util.ArrayList;

public class AboutUserActivity extends AppFragmentActivity implements View.OnClickListener {

    /**
     * 返回
     */
    Button backButton;
    /**
     * 标题
     */
    private TextView titleView;
    /**
     * tab 我的提问
     */
    public static TextView tabMyQuestion;
    /**
     * tab 回复我的
     */
    public static TextView tabReplyMy;
    /**
     * tab 我回复的
     */
    private TextView tabMyReply;
    private ViewPager viewPager;
    private FragmentListPagerAdapter pagerAdapter;
    /**
     * Pages in pager order, paired by index with tabViews.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * Tabs in the same order as fragments; index 1 is the tab whose label the other two tab clicks
     * reset.
     */
    private ArrayList<TextView> tabViews = new ArrayList<TextView>();
    private String uid;
    private String nickname;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nvren_aboutmy_main_layout);

        initPages();
    }

    @Override
    protected void setContentLayout() {
    }

    @Override
    protected void initVariables() {
    }

    @Override
    protected void initViews() {

    }

    /**
     * 初始化 view
     */
    private void initPages() {
        // Page to open first, 0 when absent; any value other than 0, 1 or 2 leaves highlightTab
        // colouring no tab as selected.
        int k = getIntent().getIntExtra("tab", 0);
        uid = getIntent().getStringExtra("uid");
        // Used only by MyReplyView and the back-button branch; the title stays fixed either way.
        nickname = getIntent().getStringExtra("nickname");
        tabMyQuestion = (TextView) this.findViewById(R.id.myQuestion_tab);
        backButton = (Button) findViewById(R.id.backButton);
        titleView = (TextView) findViewById(R.id.titleTextView);
        titleView.setVisibility(View.VISIBLE);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        tabReplyMy = (TextView) this.findViewById(R.id.replyMy_tab);
        tabMyReply = (TextView) this.findViewById(R.id.myReply_tab);
        tabReplyMy.setOnClickListener(this);
        tabMyReply.setOnClickListener(this);
        tabMyQuestion.setOnClickListener(this);
        titleView.setText("与我相关");
        tabViews.add(tabMyQuestion);
        tabViews.add(tabReplyMy);
        tabViews.add(tabMyReply);
        viewPager = (ViewPager) findViewById(R.id.aboutmy_pager);
        fragments.add(new MyQuestionView(AboutUserActivity.this, uid));
        fragments.add(new ReplyMyView(AboutUserActivity.this, uid));
        fragments.add(new MyReplyView(AboutUserActivity.this, uid, nickname));
        pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), 1);
        pagerAdapter.addFragments(fragments);
        viewPager.setAdapter(pagerAdapter);
        // Selected before the listener is attached, so the initial colours come from the explicit
        // highlightTab call.
        viewPager.setCurrentItem(k);
        highlightTab(k);
        viewPager.setOnPageChangeListener(pageChangeListener);
    }

    /**
     * 高亮显示标题
     *
     * @param position
     */
    private void highlightTab(int position) {
        // For k = 2, tab 2 gets textcolor5 and tabs 0 and 1 get textcolor6.
        for (int i = 0; i < tabViews.size(); i++) {
            TextView textView = tabViews.get(i);
            if (position == i) {
                textView.setTextColor(getResources().getColor(R.color.textcolor5));
            } else {
                textView.setTextColor(getResources().getColor(R.color.textcolor6));
            }
        }
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void initData() {

    }

    /**
     * 页面切换监听
     */
    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int i) {
        }

        @Override
        public void onPageScrolled(int i, float v, int i2) {
        }

        @Override
        public void onPageSelected(int i) {
            viewPager.setCurrentItem(i);
            highlightTab(i);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Re-points the shared static fields at this instance's tabs whenever it returns to the
        // front, since another instance's initPages overwrites them.
        tabMyQuestion = tabViews.get(0);
        tabReplyMy = tabViews.get(1);
    }

    @Override
    protected void onDestroy() {
        // Compared by reference: the statics are cleared only while they still hold this
        // instance's tabs, so a newer instance's references survive.
        if (tabMyQuestion == tabViews.get(0)) {
            tabMyQuestion = null;
        }
        if (tabReplyMy == tabViews.get(1)) {
            tabReplyMy = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only pages 0 and 2 receive results, and the casts depend on the order set in initPages.
        // A result that arrives on page 1 is dropped.
        if (viewPager.getCurrentItem() == 0) {
            ((MyQuestionView) fragments.get(viewPager.getCurrentItem())).onActivityResult(requestCode, resultCode, data);
        } else if (viewPager.getCurrentItem() == 2) {
            ((MyReplyView) fragments.get(viewPager.getCurrentItem())).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backButton:
                // Leaving while page 1 shows stores TimeUtil's current time via setReplyMyTime;
                // the same step runs before switching to page 0 or 2 and on the back key.
                if (viewPager.getCurrentItem() == 1) {
                    String time = TimeUtil.getCurrentTime();
                    MedfyPreferences.getInstance().setReplyMyTime(time);
                }
                if (StringUtils.isNotEmpty(nickname)) {

                }
                finish();
                break;
            case R.id.myQuestion_tab:
                if (viewPager.getCurrentItem() == 1) {
                    String time = TimeUtil.getCurrentTime();
                    MedfyPreferences.getInstance().setReplyMyTime(time);
                }
                // Resets the tab 1 label before moving away; tabReplyMy is public static, so its
                // text can be changed outside this class.
                tabReplyMy.setText("回复我的");
                viewPager.setCurrentItem(0);
                break;
            case R.id.replyMy_tab:
                // This tab records no time and leaves its label as it is, even when tapped while
                // page 1 already shows.
                viewPager.setCurrentItem(1);
                break;
            case R.id.myReply_tab:
                if (viewPager.getCurrentItem() == 1) {
                    String time = TimeUtil.getCurrentTime();
                    MedfyPreferences.getInstance().setReplyMyTime(time);
                }
                tabReplyMy.setText("回复我的");
                viewPager.setCurrentItem(2);
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Same as the back button: stores the time if page 1 shows, then finishes and consumes
            // the event instead of passing it to super.
            if (viewPager.getCurrentItem() == 1) {
                String time = TimeUtil.getCurrentTime();
                MedfyPreferences.getInstance().setReplyMyTime(time);
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void releaseResources() {
    }
}
