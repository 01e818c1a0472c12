/*
 * Builds the settings screen in code: a ScrollView wrapping a vertical white layout with a grey 其它
 * header, an inset divider, the item rows and a closing full-width divider. buildHeader must run
 * before buildItems, because the items are added into rootLayout and onCreateView returns
 * scrollView. The rows are seven inflated personal_item rows followed by a version row. bindClicks
 * routes each tap by the row's index in itemsLayout, so the order of the label array and of
 * addVersionItem decides which action a row runs.
 */
package com.obdera.medfy.phone.personal.mine;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.frame.extra.ApiCache;
import com.obdera.frame.update.UpdateChecker;
import com.obdera.frame.utils.DeviceUtils2;
import com.obdera.frame.utils.NetworkUtils;
import com.obdera.frame.utils.StringUtils;
import com.obdera.frame.utils.ViewUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.util.MobclickListener;
import com.obdera.medfy.phone.app.util.ToastUtil;
import com.obdera.medfy.phone.app.util.ToastUtil.ToastType;
import com.obdera.medfy.phone.personal.ui.AboutActivity;
import com.obdera.medfy.phone.personal.ui.FeedbackWebActivity;
import com.obdera.medfy.phone.personal.ui.NetWorkActivity;
import com.obdera.medfy.phone.personal.widget.ShareBoardView;

/**
 * 设置页面：关于我们、常见问题、清除缓存等选项
 */
public class SettingsFragment extends Fragment {

    FrameLayout headerLayout;
    LinearLayout rootLayout;
    ScrollView scrollView;
    LinearLayout itemsLayout;


    /**
     * Values passed to AboutActivity under the setting extra; index 0 is used by the first row and
     * index 1 by the second.
     */
    static final String[] ITEM_KEYS = {"about", "question"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        buildHeader();
        buildItems();

        return scrollView;
    }

    private void buildHeader() {
        // header
        headerLayout = new FrameLayout(getActivity());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        headerLayout.setLayoutParams(layoutParams);
        TextView textView = new TextView(getActivity());
        textView.setText("其它");
        // Padding is in raw pixels, and setTextSize takes sp.
        textView.setPadding(15, 15, 15, 5);
        textView.setTextColor(Color.GRAY);
        textView.setTextSize(15);
        // Reuses the frame's params object, so the header text is full width and wraps its height.
        textView.setLayoutParams(layoutParams);
        headerLayout.addView(textView);

        // root
        rootLayout = new LinearLayout(getActivity());
        LayoutParams rootLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(rootLayoutParams);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(Color.WHITE);
        rootLayout.addView(headerLayout);

        // divider
        int heightMargin = (int) (15 * ViewUtils.density);
        View divider = createDivider(heightMargin);
        rootLayout.addView(divider);

        // 滚动scroll
        scrollView = new ScrollView(getActivity());
        // The ScrollView holds only rootLayout, so everything added to rootLayout later scrolls
        // with it.
        scrollView.addView(rootLayout);

    }

    private void buildItems() {

        itemsLayout = new LinearLayout(getActivity());
        LayoutParams rootParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        itemsLayout.setLayoutParams(rootParams);
        rootLayout.addView(itemsLayout);

        // The loop adds these rows at indices 0 to 6, and bindClicks maps those indices to
        // actions; for example, 清除缓存 is index 4 and runs clearCache.
        String[] items = {"关于我们", "常见问题","给个好评", "意见反馈", "清除缓存", "检测网络", "分享应用"};

        for (int i = 0, len = items.length; i < len; i++) {
            View item = View.inflate(getActivity(), R.layout.personal_item, null);
            itemsLayout.addView(item);

            TextView textView = (TextView) item.findViewById(R.id.item_name);
            textView.setText(items[i]);
            // Removes any compound drawables on each label.
            textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        // Added after the loop, so the version row sits at index 7 and bindClicks sends its tap to
        // checkNetwork.
        addVersionItem();

        View divider =  createDivider(0);
        rootLayout.addView(divider);

        // bind click
        bindClicks(itemsLayout);

    }

    private View createDivider(int heightMargin) {

        View divider = new View(getActivity());
        divider.setBackgroundColor(Color.parseColor("#cccccc"));
        // One pixel high and full width, minus heightMargin on each side; despite its name,
        // heightMargin sets only the horizontal margins.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        layoutParams.rightMargin = heightMargin;
        layoutParams.leftMargin = heightMargin;
        divider.setLayoutParams(layoutParams);
        return divider;

    }

    private void addVersionItem() {
        View item = View.inflate(getActivity(), R.layout.personal_item, null);
        itemsLayout.addView(item);
        TextView textView = (TextView) item.findViewById(R.id.item_name);
        textView.setText("检查新版本");
        ImageView arrow = (ImageView) item.findViewById(R.id.iv_arrow);
        // The version row shows text in place of the arrow, namely V followed by the installed
        // version name.
        arrow.setVisibility(View.GONE);
        TextView iv_text = (TextView) item.findViewById(R.id.iv_text);
        iv_text.setVisibility(View.VISIBLE);

        String versionName = DeviceUtils2.getVersionName(getActivity());
        iv_text.setText("V" + versionName);
        textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    private void bindClicks(LinearLayout parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            final int index = i;
            parent.getChildAt(i).setOnClickListener(new MobclickListener(getActivity()) {
                @Override
                public void onClick(View v) {
                    switch (index) {
                        case 0:
                            openAbout(ITEM_KEYS[0]);
                            break;
                        case 1:
                            openAbout(ITEM_KEYS[1]);
                            break;
                        case 2:
                            // Opens the store page for this app's own package through the market
                            // scheme. If no app can handle it, the ActivityNotFoundException is
                            // printed and the tap does nothing more.
                            Uri uri = Uri.parse("market://details?id=" + SettingsFragment.this.getActivity().getPackageName());
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                SettingsFragment.this.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                            break;
                        case 3:
                            startActivityOf(FeedbackWebActivity.class);
                            break;
                        case 4:
                            clearCache();
                            break;
                        case 5:
                            openNetwork();
                            break;
                        case 6:
                            shareApp();
                            break;
                        case 7:
                            checkNetwork();
                            break;
                    }
                    // The parent listener's onClick runs after the row's action, for every index.
                    super.onClick(v);
                }
            });
        }
    }

    private void startActivityOf(Class<?> c) {
        Intent intent = new Intent(getActivity(), c);
        startActivity(intent);
    }

    private void openAbout(String key) {
        Intent intent=new Intent(getActivity(), AboutActivity.class);
        // Both known keys start AboutActivity with the key under setting. Any other key builds the
        // intent but never starts it.
        if(key.equals(ITEM_KEYS[0])){
            Bundle bundle=new Bundle();
            bundle.putString("setting", ITEM_KEYS[0]);
            intent.putExtras(bundle);
            startActivity(intent);
        }else if(key.equals(ITEM_KEYS[1])){
            Bundle bundle=new Bundle();
            bundle.putString("setting", ITEM_KEYS[1]);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    private void shareApp() {
        ShareBoardView.showShare(getActivity());
    }

    /**
     * The version row's check: when online, asks for a new version as 设置's row does; when
     * offline, this shows the warning toast with the no-internet message.
     */
    private void checkNetwork() {
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            // When online, a valid network type starts an UpdateChecker in setting mode; when
            // online with no valid type, nothing happens.
            String value = DeviceUtils2.getNetworkType(getActivity());
            if (StringUtils.isValid(value)) {
                new UpdateChecker(getActivity(), UpdateChecker.MODE_SETTING).start();
            }
        } else {
            ToastUtil.showToast(getActivity(), ToastType.WARNING,R.string.global_no_internet);
        }
    }

    public void clearCache() {
        try {
            // init is called before clear on every run. An exception from either one shows the
            // failure toast, and otherwise the success toast appears.
            ApiCache.init(getActivity());
            ApiCache.clear();
            ToastUtil.showToast(getActivity(), ToastType.SUCC, R.string.setting_clear_cache_success);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showToast(getActivity(),ToastType.ERR, R.string.setting_clear_cache_fail);
        }
    }

    public void openNetwork() {
        // The network screen opens only while connected; when offline, a short toast is shown
        // instead.
        if (NetworkUtils.isNetworkAvailable(getActivity())) {
            startActivityOf(NetWorkActivity.class);
        } else {
            Toast.makeText(getActivity(), "请先连接网络", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
