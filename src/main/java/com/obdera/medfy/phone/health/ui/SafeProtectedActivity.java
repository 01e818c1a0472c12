/*
 * Shows a grid of feature tiles from records kept through SafeControlService and merges them with
 * a list delivered by DiscoveryLoader. On each onResume it seeds default tiles from a string array
 * and an icon table when the store is empty. It then fills the adapter from querySafeData(2) and
 * starts a load whose results arrive in messageCallback. That callback reconciles the stored
 * records with the received ones and refreshes the grid and the empty view. Tapping a tile opens
 * SafeClickActivity for records with isLocal 1, or else picks a fixed screen by the tile title,
 * with some screens gated on the mode read from preferences.
 */
package com.obdera.medfy.phone.health.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;
import com.obdera.medfy.phone.faq.entity.Pregnancy;
import com.obdera.medfy.phone.health.adapter.SafeGridAdapter;
import com.obdera.medfy.phone.health.entity.SafeData;
import com.obdera.medfy.phone.health.handler.MessageSink;
import com.obdera.medfy.phone.health.remote.DiscoveryLoader;
import com.obdera.medfy.phone.health.service.CalendarDbService;
import com.obdera.medfy.phone.health.service.SafeControlService;
import com.obdera.medfy.phone.health.view.MyGridView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SafeProtectedActivity extends BaseActivity {
    private MyGridView gridView = null;
    private SafeGridAdapter safeAdapter;
    private ArrayList<SafeData> safeList = new ArrayList<SafeData>();
    private TextView titleView, manageButton, timeView;
    private LinearLayout emptyLayout, footerLayout;
    private ScrollView dataScrollView;
    private ProgressBar progressBar;
    private Dialog switchDialog;
    /**
     * Icons for the seeded default tiles, matched to itemTitles by index; each resource id is
     * stored as text in logourl.
     */
    private int[] iconIds = new int[]{R.drawable.nvren_jkws_icon_normal1,
            R.drawable.nvren_jkws_icon12, R.drawable.nvren_jkws_icon_normal9,
            R.drawable.nvren_jkws_icon_normal2,
            R.drawable.nvren_jkws_icon_normal3,
            R.drawable.nvren_jkws_icon_normal6,
            R.drawable.nvren_jkws_icon_normal5,
            R.drawable.nvren_jkws_icon_normal7,
            R.drawable.nvren_jkws_icon11};
    /**
     * Destinations picked by index in the click listener, so reordering this array changes which
     * screen each title opens.
     */
    private Class[] targetActivities = new Class[]{
            MenutualDisaseInfoActivity.class, CommonSafePeriodActivity.class,
            CalendarSelectActivity.class, MyWeightTabAcitivity.class,
            TemperatureActivity.class, CalculatorActivity.class,
            MyMowaseceActivity.class, BabyPhotoTopicsActivity.class};
    private SafeControlService safeService;
    private DiscoveryLoader dataLoader;
    /**
     * Mode from MedfyPreferences, re-read on every resume; 1 enables the weight plan tile and 2
     * enables the pregnancy reminder tile.
     */
    private int userStatus;
    private String[] itemTitles = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        userStatus = MedfyPreferences.getInstance().getMyMode();
        itemTitles = this.getResources().getStringArray(
                R.array.safeProtectedItemView);
        safeService = new SafeControlService(this);
        // When querySafeData(4) returns an empty list, one default record is written per title:
        // isLocal 0, shown, ordered from 1, with logoId set to the negated index. For three titles
        // the ids are 0, -1, -2 and the orders are 1, 2, 3.
        safeList = safeService.querySafeData(4);
        if (safeList != null && safeList.size() < 1) {
            for (int i = 0; i < itemTitles.length; i++) {
                SafeData safeData = new SafeData();
                safeData.setIsLocal(0);
                safeData.setIsShow(1);
                safeData.setLogoId(-i);
                safeData.setUrl("");
                safeData.setOrderth(i + 1);
                safeData.setLogourl(String.valueOf(iconIds[i]));
                safeData.setTitle(itemTitles[i]);
                safeService.saveSafeData(safeData);
                safeList.add(safeData);
            }
        }
        // The grid is filled from querySafeData(2) and not from the list just built, so it shows
        // exactly what the store returns, seeded rows included.
        safeList.clear();
        safeList = safeService.querySafeData(2);
        // Depends on initViews having created safeAdapter before the activity resumes.
        safeAdapter.setItems(safeList);
        safeAdapter.notifyDataSetChanged();
        // initData normally creates the loader, and this line only covers a null one. A load
        // starts on every resume, so the grid is reconciled again each time the screen comes back.
        if (dataLoader == null)
            dataLoader = new DiscoveryLoader(this, messageCallback);
        dataLoader.loadDiscovery(0, this);
        updateEmptyView();
    }

    /**
     * Receives loader results: what is -1, 1 or 2, and obj is the received list. Every message
     * hides the footer. Only what 1 with a non-empty list changes stored data; the other cases
     * just refresh the empty view against the current safeList.
     */
    private MessageSink messageCallback = new MessageSink() {
        @Override
        @SuppressWarnings("unchecked")
        public void sendMessage(Message msg) {
            int type = msg.what;
            ArrayList<SafeData> items = (ArrayList<SafeData>) msg.obj;
            footerLayout.setVisibility(View.GONE);
            switch (type) {
                case -1:
                    updateEmptyView();
                    break;
                case 1:
                    if (items.size() > 0) {
                        ArrayList<SafeData> localList = safeService
                                .querySafeData(1);
                        // remove stored entries that are no longer in the received list
                        for (int i = 0; i < localList.size(); i++) {
                            SafeData data = localList.get(i);
                            // k marks a match and z counts misses, so a record is deleted only
                            // when it missed every received item. Example: with stored logoIds {5,
                            // 7} and received {7, 9}, 5 misses both (z is 2, equal to totalCount)
                            // and is deleted, while 7 matches and stays.
                            int totalCount = items.size(), k = 0, z = 0;
                            for (int j = 0; j < items.size(); j++) {
                                if (items.get(j).getLogoId() == data.getLogoId()) {
                                    k = 1;
                                    break;
                                } else {
                                    z++;
                                }
                            }
                            if (z == totalCount && k == 0) {
                                safeService.deleteSafeData(data);
                            }
                        }
                        // Each received item is saved if no local match exists, or updated while
                        // keeping the stored isShow and orderth so that visibility and order
                        // survive a reload. In the example, 7 is updated with its stored settings
                        // and 9 is saved as new.
                        for (int i = 0; i < items.size(); i++) {
                            SafeData data = items.get(i);
                            SafeData localData = safeService
                                    .getLocalSafeData(data);
                            if (localData == null)
                                safeService.saveSafeData(data);
                            else {
                                data.setIsShow(localData.getIsShow());
                                data.setOrderth(localData.getOrderth());
                                safeService.updateSafeData(data);
                            }
                        }
                        // Rebuilt from the store so the deletions and inserts above appear in the
                        // grid.
                        safeList.clear();
                        safeList = safeService.querySafeData(2);
                        safeAdapter.setItems(safeList);
                        safeAdapter.notifyDataSetChanged();
                        updateEmptyView();
                    }
                    break;
                case 2:
                    updateEmptyView();
                    break;
            }
        }
    };

    @Override
    protected void initContentView() {
        super.setContentView(R.layout.nvren_safe_protect_gridview);
    }

    @Override
    protected void initData() {
        dataLoader = new DiscoveryLoader(this, messageCallback);
    }

    /**
     * Chooses between the empty layout and the scroll view from safeList's size, so safeList must
     * be non-null when this runs.
     */
    private void updateEmptyView() {
        if (safeList.size() < 1) {
            emptyLayout.setVisibility(View.VISIBLE);
            dataScrollView.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            dataScrollView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initViews() {
        manageButton = (TextView) findViewById(R.id.actionButton);
        manageButton.setVisibility(View.VISIBLE);
        manageButton.setText("管理");
        titleView = (TextView) findViewById(R.id.titleTextView);
        titleView.setText("发现");
        gridView = (MyGridView) findViewById(R.id.myGridView);
        // The adapter starts with the initial empty safeList; onResume and messageCallback later
        // swap in new items through setItems.
        safeAdapter = new SafeGridAdapter(this, safeList, 1);
        // A zero colour is fully transparent, which hides the grid's press highlight.
        gridView.setSelector(new ColorDrawable(0));
        gridView.setAdapter(safeAdapter);
        footerLayout = (LinearLayout) findViewById(R.id.safe_footer);
        timeView = (TextView) findViewById(R.id.safe_time);
        progressBar = (ProgressBar) findViewById(R.id.safe_progressbar);
        emptyLayout = (LinearLayout) findViewById(R.id.layout_nosafe);
        dataScrollView = (ScrollView) findViewById(R.id.layout_safedata);
    }

    @Override
    protected void initListeners() {
        manageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SafeProtectedActivity.this,
                        ControlSafeActivity.class);
                startActivity(intent);
            }
        });
        gridView.setOnItemClickListener(new SafeItemClickListener());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return false;
        else
            return super.onKeyDown(keyCode, event);
    }

    /**
     * Passes the tile title as item and its grid position as code; some branches pass an empty
     * title instead.
     */
    private void launchActivity(Class actClass, int index, String title) {
        Intent intent = new Intent(this, actClass);
        intent.putExtra("item", title);
        intent.putExtra("code", index);
        startActivity(intent);
    }

    private class SafeItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            SafeData data = safeList.get(position);
            if (safeList != null) {
                // Records with isLocal 1 are sent whole to SafeClickActivity. Other records are
                // matched on title, and a title that matches none of the strings below opens
                // nothing.
                if (data.getIsLocal() == 1) {
                    Intent intent = new Intent(SafeProtectedActivity.this,
                            SafeClickActivity.class);
                    intent.putExtra("data", data);
                    startActivity(intent);
                } else {
                    String title = data.getTitle();
                    // Titles are compared exactly against fixed strings, which must stay identical
                    // to the tile titles. Five of these titles share targetActivities[1].
                    if (title.equals("健康测试"))
                        launchActivity(targetActivities[0], position, title);
                    else if (title.equals("经期健康"))
                        launchActivity(targetActivities[1], position, title);
                    else if (title.equals("美肤攻略")) {
                        launchActivity(targetActivities[1], position, title);

                    } else if (title.equals("避孕常识"))
                        launchActivity(targetActivities[1], position, title);
                    else if (title.equals("受孕常识"))
                        launchActivity(targetActivities[1], position, title);
                    else if (title.equals("饮食调理"))
                        launchActivity(targetActivities[1], position, title);
                    else if (title.equals("孕期提醒")) {
                        // Only mode 2 opens the pregnancy reminder; any other mode shows the
                        // switch dialog.
                        if (userStatus == 2) {
                            CalendarDbService util = new CalendarDbService(
                                    SafeProtectedActivity.this);
                            Date now = new Date();
                            SimpleDateFormat dateFormat = new SimpleDateFormat(
                                    "yyyy-MM-dd");
                            String currentDate = dateFormat.format(now);
                            String pregnancyValue = "";
                            // Only the first stored pregnancy's date is used; with none stored,
                            // pregnancyValue stays empty.
                            List<Pregnancy> list = util.getPregnancies();
                            if (list.size() != 0)
                                pregnancyValue = list.get(0).getPregnancyDate();
                            // When isNotEmpty reports false, CalendarSelectActivity opens with
                            // falg 2 and the grid position. Otherwise PrencyRemindActivity
                            // receives today's date, formatted yyyy-MM-dd, under currentDate.
                            if (!StringUtils.isNotEmpty(pregnancyValue)) {
                                Intent intent = new Intent(
                                        SafeProtectedActivity.this,
                                        CalendarSelectActivity.class);
                                intent.putExtra("falg", 2);
                                intent.putExtra("code", position);
                                startActivity(intent);
                            } else {
                                Intent intent = new Intent(
                                        SafeProtectedActivity.this,
                                        PrencyRemindActivity.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("currentDate", currentDate);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        } else
                            showSwitchDialog("亲，孕期才能查看哟");
                    } else if (title.equals("预产期计算器")) {
                        launchActivity(targetActivities[5], position, "");
                    } else if (title.equals("减重计划")) {
                        // The weight plan opens only in mode 1; any other mode gets the dialog.
                        if (userStatus == 1) {
                            launchActivity(targetActivities[3], position, "");
                        } else {
                            showSwitchDialog("亲，孕期不适合减肥");
                        }
                    } else if (title.equals("体温统计")) {
                        launchActivity(targetActivities[4], position, "");
                    } else if (title.equals("魔鬼身材")) {
                        Intent intent = new Intent(SafeProtectedActivity.this,
                                targetActivities[6]);
                        intent.putExtra("code", position);
                        startActivity(intent);
                    } else if (title.equals("宝宝相册")) {
                        Intent intent = new Intent(SafeProtectedActivity.this,
                                targetActivities[7]);
                        startActivity(intent);
                    }
                }
            }
        }

    }

    @Override
    protected void initEvents() {

    }

    /**
     * Builds a fresh dialog on each call and keeps it in switchDialog so both button listeners can
     * cancel it.
     */
    private void showSwitchDialog(String value) {
        switchDialog = new AlertDialog.Builder(this).create();
        switchDialog.show();
        // The custom layout is set after show() because AlertDialog installs its own content when
        // first shown, which would replace a layout set earlier.
        Window window = switchDialog.getWindow();
        window.setContentView(R.layout.nvren_back_save_layout);
        TextView calcelBtn = (TextView) window.findViewById(R.id.calcel_btn);
        calcelBtn.setText("OK");
        TextView contentTV = (TextView) window.findViewById(R.id.content_tv);
        contentTV.setText(value);
        TextView ensureBtn = (TextView) window.findViewById(R.id.ensure_btn);
        ensureBtn.setText("切换模式");
        calcelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchDialog.cancel();
            }
        });
        ensureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchDialog.cancel();
            }
        });
    }

    @Override
    protected void releaseResources() {

    }
}
