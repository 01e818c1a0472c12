/*
 * Shows forums as a horizontal strip of text tabs above a ViewPager whose ForumPagerAdapter is
 * given the forum list, led by a title-only "全部" entry. onCreate shows a spinning loading view,
 * and onResume fills the list when a network is available and fewer than two entries are held:
 * from forumService directly, or, when that returns nothing, through ForumListLoader, whose result
 * arrives in messageHandler. Each successful path ends in showForums, which rebuilds the tabs,
 * hands the list to pagerAdapter and reselects currentTab. The action button opens PostActivity
 * for the current forum or sends a logged-out user to LoginActivity.
 */
package com.obdera.medfy.phone.faq.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.frame.utils.NetworkUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.faq.adapter.ForumPagerAdapter;
import com.obdera.medfy.phone.faq.entity.AnswerForum;
import com.obdera.medfy.phone.faq.favorite.ForumListLoader;
import com.obdera.medfy.phone.faq.fragment.AnswerFragment;
import com.obdera.medfy.phone.faq.service.RelpyService;
import com.obdera.medfy.phone.faq.view.ChannelPopWindow;
import com.obdera.medfy.phone.faq.view.ColumnHorizontalScrollView;
import com.obdera.medfy.phone.faq.view.ToastView;
import com.obdera.medfy.phone.health.handler.MessageSink;
import com.obdera.medfy.phone.login.LoginActivity;

import java.util.ArrayList;

/**
 * 有问必答主页面
 */

public class AnswerMainActivity extends AppFragmentActivity implements View.OnClickListener {

    private ColumnHorizontalScrollView mColumnHorizontalScrollView;
    private LinearLayout mRadioGroup_content;
    private ViewPager mViewPager;
    private ImageView button_more_columns;
    private int screenWidth;
    private TextView actionButton;

    /**
     * 屏幕密度
     */
    float density;
    /**
     * Forum list behind both the tabs and the pages; after each load path index 0 holds the
     * title-only "全部" entry.
     */
    public ArrayList<AnswerForum> forums = new ArrayList<AnswerForum>();

    private RelpyService forumService;

    /**
     * Created on first use in loadForums and kept for later loads; it reports back through
     * messageHandler.
     */
    private ForumListLoader forumLoader;

    /**
     * 进度图标
     */
    private LinearLayout progressLayout;
    private Button backButton;
    /**
     * 加载图标
     */
    private ImageView loadingImage;

    /**
     * 正式内容布局
     */
    private LinearLayout contentLayout;

    /**
     * 页面来源，为1时显示返回按钮
     */
    private int tapType;


    /**
     * 每个选项的宽度
     */
    private int itemWidth;

    /**
     * 显示加载图标,隐藏正式内容
     */
    public void showLoading() {
        progressLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);

        // Spins the image about its centre once per second at constant speed; with
        // Integer.MAX_VALUE repeats it runs until hideLoading clears it.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(Integer.MAX_VALUE);
        loadingImage.startAnimation(rotateAnimation);
    }

    /**
     * 隐藏加载图标,显示正式内容
     */
    public void hideLoading() {
        progressLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        loadingImage.clearAnimation();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on progressLayout, contentLayout and loadingImage having been assigned by
        // initViews before this point; the content stays hidden until a forum list arrives.
        showLoading();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loads only with a network and fewer than two entries: an empty list on first resume, or
        // just the placeholder after a load found nothing, so size 1 triggers a retry while
        // placeholder plus one forum (size 2) does not. Without a network nothing happens here and
        // the loading view stays.
        if (NetworkUtils.isNetworkAvailable(this)) {
            if (forums.size() < 2) {
                forums.clear();
                loadForums();
            }
        }
    }

    private void loadForums() {
        AnswerForum forum = new AnswerForum();
        forum.setForumtitle("全部");
        //分别显示不同的栏目
        forums = (ArrayList<AnswerForum>) forumService.getForumsByBoard(289);
        if (forums.size() > 0) {
            // The placeholder goes in front so tab and page 0 are "全部"; a list of three forums
            // becomes four entries.
            forums.add(0, forum);
            hideLoading();
            showForums(forums);
        } else {
            // With nothing returned the list holds only the placeholder, so onResume tries again
            // later while the size stays 1.
            forums.add(0, forum);
            if (NetworkUtils.isNetworkAvailable(this)) {
                if (forumLoader == null) {
                    forumLoader = new ForumListLoader(this, messageHandler);
                }
                forumLoader.loadForums();
            } else {
                new ToastView().toast(this, R.drawable.nvren_pop_alert_btn,
                        "无网络，请您的检查网络");
            }
        }
    }

    private MessageSink messageHandler = new MessageSink() {

        @Override
        public void sendMessage(Message msg) {
            // 100 re-reads the board from forumService and shows the tabs; 101 only shows a toast,
            // leaving the loading view up and forums holding just the placeholder.
            switch (msg.what) {

                case 100: // 获取栏目成功
                    hideLoading();
                    // Cleared and rebuilt so the placeholder is not duplicated and sits at index 0
                    // ahead of the freshly read forums.
                    forums.clear();
                    AnswerForum forum = new AnswerForum();
                    forum.setForumtitle("全部");
                    forums.add(0, forum);
                    forums.addAll((ArrayList<AnswerForum>) forumService.getForumsByBoard(289));
                    //把上面的全部加进去
                    showForums(forums);
                    break;
                case 101: // 获取栏目失败
                    Toast.makeText(AnswerMainActivity.this, "获取版信息异常", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    public void showForums(ArrayList<AnswerForum> forums) {
        // Tabs are rebuilt before the adapter gets the list, and the page is set before the
        // listener is attached, so reselecting currentTab does not run selectTab; buildTabs has
        // already styled that tab.
        buildTabs(forums);
        pagerAdapter.setForums(forums);
        pagerAdapter.notifyDataSetChanged();
        mViewPager.setCurrentItem(currentTab);
        mViewPager.setOnPageChangeListener(pageChangeListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled: code 0 opens AboutUserActivity on tab 0, code 100
        // goes to the fragment of the current page.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    Intent intent = new Intent(getApplicationContext(),
                            AboutUserActivity.class);
                    intent.putExtra("tab", 0);
                    startActivity(intent);
                    break;
                case 100:
                    ((AnswerFragment) pagerAdapter.instantiateItem(mViewPager,
                            mViewPager.getCurrentItem()))
                            .onActivityResult(requestCode, resultCode, data);
                    break;
                default:
                    break;
            }
        }
    }

    private ForumPagerAdapter pagerAdapter;
    private LinearLayout fillLayout;
    private LinearLayout tadsLayout;
    private View switchTopicLayout;
    private RelativeLayout columnLayout;
    private RelativeLayout moreColumnsLayout;
    private String forumId;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 屏蔽返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returns false without calling super.onKeyDown, so Activity's default back-key
            // handling is not run from here.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 当前选中的栏目
     */
    private int currentTab = 0;

    /**
     * 标记tab位置
     */
    public static TextView markedView;

    /**
     * 初始化tabs
     *
     * @param tabs
     */
    private void buildTabs(ArrayList<AnswerForum> tabs) {
        mRadioGroup_content.removeAllViews();
        int count = tabs.size();
        mColumnHorizontalScrollView.setParam(this, screenWidth, mRadioGroup_content, button_more_columns, columnLayout);
        for (int i = 0; i < count; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Dimension pixels divided by density but applied as pixels: a 24 px dimension at
            // density 2.0 gives a 12 px margin.
            params.leftMargin = (int) (this.getResources().getDimensionPixelSize(R.dimen.padding_large) / density);
            params.rightMargin = (int) (this.getResources().getDimensionPixelSize(R.dimen.padding_large) / density);
            TextView columnTextView = new TextView(this);
            columnTextView.setTextAppearance(this, R.style.top_category_scroll_view_item_text);
            columnTextView.setGravity(Gravity.CENTER);
            // The id is the tab's index in the list, so ids run from 0 to count - 1.
            columnTextView.setId(i);
            columnTextView.setText(tabs.get(i).getForumtitle());
            columnTextView.setTextColor(getResources().getColorStateList(R.color.dark_gray));
            // Only currentTab starts in the selected style; setTabStyle also replaces the colour
            // set just above.
            if (this.currentTab == i) {
                setTabStyle(1, columnTextView);
            } else {
                setTabStyle(0, columnTextView);
            }
            columnTextView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 高亮被点击的栏目并切换到对应页面
                    for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
                        View localView = mRadioGroup_content.getChildAt(i);
                        TextView textView = (TextView) mRadioGroup_content.getChildAt(i);
                        if (localView != v) {
                            setTabStyle(0, textView);
                        } else {
                            setTabStyle(1, textView);
                            // Changing the page fires onPageSelected, which runs selectTab to
                            // record currentTab and scroll the strip; tapping the tab already
                            // shown changes only the styles.
                            mViewPager.setCurrentItem(i);
                        }
                    }
                }
            });
            mRadioGroup_content.addView(columnTextView, i, params);
        }
    }

    /**
     * 选择tab
     *
     * @param position
     */
    private void selectTab(int position) {
        currentTab = position;
        for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
            View localView = mRadioGroup_content.getChildAt(position);
            int width = localView.getMeasuredWidth();
            int left = localView.getLeft();
            // Aims to centre the chosen tab: left 400, width 120 on a 720 px screen gives 400 + 60
            // - 360 = 100.
            int scrollX = left + width / 2 - screenWidth / 2;
            mColumnHorizontalScrollView.smoothScrollTo(scrollX, 0);
        }
        for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
            TextView textView = (TextView) mRadioGroup_content.getChildAt(j);
            if (j == position) {
                this.setTabStyle(1, textView);
            } else {
                this.setTabStyle(0, textView);
            }
        }
    }

    public static int selectedIndex = 0;

    /**
     * 设置tab样式
     *
     * @param mode
     * @param textView
     */
    public void setTabStyle(int mode, TextView textView) {
        if (mode == 1) {
            // Mode 1 is the selected look, any other value the normal look. The dimension in
            // pixels divided by density is passed to setTextSize, which reads it as sp, so 36 px
            // at density 3.0 gives 12 sp.
            textView.setTextSize(this.getResources().getDimensionPixelSize(R.dimen.textsize1) / density);
            textView.setTextColor(this.getResources().getColor(R.color.textcolor5));
        } else {
            textView.setTextSize(this.getResources().getDimensionPixelSize(R.dimen.textsize2) / density);
            textView.setTextColor(this.getResources().getColor(R.color.dark_gray));
        }
    }

    private final int mode = 1;

    public final int defaultTab = 0;


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionButton: {
                if (PageExtra.isLogin()) {
                    Intent intent = new Intent(this, PostActivity.class);
                    // Page 0 is the title-only "全部" entry with no forum id of its own, so the
                    // fixed id "164" is sent; other pages use the id of the forum at the same
                    // index in forums.
                    if (mViewPager.getCurrentItem() == 0) {
                        forumId = "164";
                    } else {
                        forumId = forums.get(mViewPager.getCurrentItem()).getForumid() + "";
                    }
                    intent.putExtra("forumid", forumId + "");
                    intent.putExtra("forumtitle", "");
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "用户没有登录，请登录", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(this, LoginActivity.class));
                }
            }
            break;
            case R.id.ll_more_columns:
                if (tapType != 1) {
                }
                // operationTopics is handed to the pop-up, whose refresh rebuilds the tabs and
                // pages from the list it is given.
                new ChannelPopWindow(operationTopics,
                        AnswerMainActivity.this, forums, button_more_columns,
                        switchTopicLayout, columnLayout,
                        fillLayout, tadsLayout, mViewPager,
                        mViewPager.getCurrentItem()).showPopupWindows(mViewPager.getCurrentItem());
                break;
            case R.id.backButton:
                finish();
                break;
            default:
                break;
        }
    }

    private ChannelPopWindow.OperationTopics operationTopics = new ChannelPopWindow.OperationTopics() {
        /**
         * 刷新数据
         * @param tabs
         * @param selectedNo 选中的tab
         */
        @Override
        public void refresh(ArrayList<AnswerForum> tabs, int selectedNo) {
            currentTab = selectedNo;
            showForums(tabs);

            // On a 1080 px screen itemWidth is 216, so selectedNo 3 gives 2 × 216 + 50 = 482 and
            // selectedNo 0 gives -166. The forums field itself is not reassigned here, only the
            // adapter and the tab strip.
            int scrollX = (currentTab - 1) * itemWidth + 50;
            mColumnHorizontalScrollView.smoothScrollTo(scrollX, 0);
        }

    };

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.nvren_answer_main);
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.titleTextView)).setText("有问必答");
        actionButton = (TextView) this.findViewById(R.id.actionButton);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText("提问");
        contentLayout = (LinearLayout) findViewById(R.id.answer_main);
        progressLayout = (LinearLayout) findViewById(R.id.ll_progress);
        loadingImage = (ImageView) findViewById(R.id.iv_loading);
        mRadioGroup_content = (LinearLayout) findViewById(R.id.mRadioGroup_content);
        mColumnHorizontalScrollView = (ColumnHorizontalScrollView) findViewById(R.id.mColumnHorizontalScrollView);

        mViewPager = (ViewPager) findViewById(R.id.pager);
        button_more_columns = (ImageView) findViewById(R.id.button_more_columns);
        moreColumnsLayout = (RelativeLayout) findViewById(R.id.ll_more_columns);
        columnLayout = (RelativeLayout) findViewById(R.id.rl_column);
        switchTopicLayout = findViewById(R.id.switch_toic_layout);
        fillLayout = (LinearLayout) findViewById(R.id.fill_layout);
        tadsLayout = (LinearLayout) findViewById(R.id.tads_layout);
        markedView = (TextView) this.findViewById(R.id.marked_tv);

        // tapType is set in initVariables, so that must already have run; otherwise the back
        // button stays hidden.
        if (tapType == 1) {
            backButton = (Button) findViewById(R.id.backButton);
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(this);
        }

        // The adapter starts with the still-empty forums list and gets the loaded one later
        // through setForums in showForums.
        pagerAdapter = new ForumPagerAdapter(getSupportFragmentManager(), forums, activity);
        pagerAdapter.notifyDataSetChanged();
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setOffscreenPageLimit(1);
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
            mViewPager.setCurrentItem(i);
            selectTab(i);
        }
    };

    @Override
    protected void initListeners() {
        moreColumnsLayout.setOnClickListener(this);
        actionButton.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void releaseResources() {

    }

    @Override
    protected void initVariables() {
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // density converts dimension pixels in buildTabs and setTabStyle; itemWidth, a fifth of
        // the screen width (144 for a 720 px screen), is used only by the pop-up scroll in
        // refresh.
        density = dm.density;
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        itemWidth = screenWidth / 5;
        forumService = new RelpyService(AnswerMainActivity.this);
        // 1 makes initViews show the back button; the extra defaults to 0.
        tapType = this.getIntent().getIntExtra("tap", 0);
    }
}
