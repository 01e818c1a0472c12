/*
 * Builds a pager of three fragments for the user id passed in the launching intent, with a
 * clickable TextView tab above each page. initPages reads the extras, finds the views, fills
 * fragments and tabViews in matching order and opens the page named by the "tab" extra. Tab clicks
 * and swipes both move the pager, and pageChangeListener then recolours the tabs through
 * highlightTab. Two of the tab views are also held in public static fields, which onDestroy
 * releases while they still point at this instance's views.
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
import com.obdera.medfy.phone.faq.adapter.FragmentListPagerAdapter;
import com.obdera.medfy.phone.faq.view.MyReplyView;
import com.obdera.medfy.phone.faq.view.OtherQuestionView;
import com.obdera.medfy.phone.faq.view.TaCollectView;

import java.util.ArrayList;

/**
 * Shows three pages for the user in the "uid" extra. A non-empty "nickname" extra switches the
 * title and tab labels to the "Ta" form and sets isOtherUser. All setup runs from onCreate through
 * initPages; the base hooks stay empty.
 */
public class AboutOtherActivity extends AppFragmentActivity implements View.OnClickListener {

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
     * Pages in pager order, built once in initPages; onActivityResult casts index 0 to
     * OtherQuestionView, so that slot must keep that type.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * Tab views in the same order as fragments, so highlightTab can pair page index i with tab i.
     */
    private ArrayList<TextView> tabViews = new ArrayList<TextView>();
    private String uid;
    private String nickname;
    /**
     * Set only when a nickname is present; onClick then restores the tab 1 label.
     */
    private boolean isOtherUser = false;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nvren_other_main_layout);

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
        // Page to open first, 0 when the extra is missing. It is not range-checked: ViewPager
        // keeps the page within the adapter's range, while highlightTab with any value other than
        // 0, 1 or 2 matches no tab and leaves all three in the unselected colour.
        int k = getIntent().getIntExtra("tab", 0);
        uid = getIntent().getStringExtra("uid");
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
        // With no nickname the title and tab labels keep their layout text and isOtherUser stays
        // false.
        if (StringUtils.isNotEmpty(nickname)) {
            titleView.setText(nickname + "的秘密");
            backButton.setText("关闭");
            tabMyQuestion.setText("Ta提问的");
            tabReplyMy.setText("Ta关注的");
            tabMyReply.setText("Ta回复的");
            isOtherUser = true;
        }
        // Must follow the order of the fragments added below, because tabs are matched to pages by
        // index.
        tabViews.add(tabMyQuestion);
        tabViews.add(tabReplyMy);
        tabViews.add(tabMyReply);
        viewPager = (ViewPager) findViewById(R.id.aboutmy_pager);
        fragments.add(new OtherQuestionView(AboutOtherActivity.this, uid));
        fragments.add(new TaCollectView(AboutOtherActivity.this, uid));
        // nickname is passed on as read, which is null when the extra is absent.
        fragments.add(new MyReplyView(AboutOtherActivity.this, uid, nickname));
        pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), 1);
        pagerAdapter.addFragments(fragments);
        viewPager.setAdapter(pagerAdapter);
        // The page is set before the listener is attached, so this first selection does not reach
        // onPageSelected and the colours come from the call below.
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
        // For position 1: tab 1 gets textcolor5 and tabs 0 and 2 get textcolor6.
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
            // Tab clicks only move the pager. Colors change only in highlightTab, which is reached
            // from here and from initPages.
            viewPager.setCurrentItem(i);
            highlightTab(i);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result arriving while page 0 shows is passed on, to the OtherQuestionView at that
        // index; results on pages 1 and 2 are not forwarded from here.
        if (viewPager.getCurrentItem() == 0) {
            ((OtherQuestionView) fragments.get(viewPager.getCurrentItem())).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backButton:
                if (StringUtils.isNotEmpty(nickname)) {

                }
                finish();
                break;
            case R.id.myQuestion_tab:
                // Leaving for page 0 in other-user mode writes tab 1's Ta label back; tabReplyMy
                // is public static, so its text can be changed outside this class.
                if (isOtherUser) {
                    tabViews.get(1).setText("Ta关注的");
                }
                viewPager.setCurrentItem(0);
                break;
            case R.id.replyMy_tab:
                viewPager.setCurrentItem(1);
                break;
            case R.id.myReply_tab:
                if (isOtherUser) {
                    tabViews.get(1).setText("Ta关注的");
                }
                viewPager.setCurrentItem(2);
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes at once and consumes the event; every other key takes the default path.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Each static field is cleared only when tabViews still holds it, that is while it refers
        // to this instance's view; a reference set by a newer instance is left alone.
        if (tabViews.contains(tabMyQuestion)) {
            tabMyQuestion = null;
        }
        if (tabViews.contains(tabReplyMy)) {
            tabReplyMy = null;
        }
        super.onDestroy();
    }

    @Override
    protected void releaseResources() {
    }
}
