/*
 * Hosts the help screen, with SettingHelpView providing the body and click bindings and this
 * activity dispatching clicks by view id. The network check opens NetWorkActivity only while
 * connected. The cache control and debug button delegate to the view, and the debug state is
 * toggled once when the screen starts.
 */
package com.obdera.medfy.phone.personal.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.obdera.frame.log.Logger2;
import com.obdera.frame.utils.NetworkUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.personal.extra.SettingHelpView;

/**
 * 帮助界面
 */
public class SettingHelpActivity extends BaseUIActivity {

    private SettingHelpView helpView;

    @Override
    protected View createBodyView() {
        this.helpView = new SettingHelpView(this);
        return helpView.getView();
    }

    @Override
    protected void initData() {
        // Writes thirteen debug entries, numbered 0 through 12, under this activity's tag.
        for (int i = 0; i < 13; i++) {
            Logger2.debug(tag, "调试日志上传错误信息 " + (i));
        }
    }

    @Override
    protected void initListeners() {
        helpView.bindClickViews();
    }

    @Override
    protected void initEvents() {
        titleView.hideRightButton();
        titleView.setTitle("帮助中心");
        // Toggled once here at startup; each debugButton click toggles it again, so the state
        // after n clicks depends on whether n is even or odd.
        helpView.toggleDebug();
    }

    @Override
    protected void onLeftClick() {
        finish();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.online_check:
                if (NetworkUtils.isNetworkConnected(activity))
                    openActivity(NetWorkActivity.class);
                else {
                    Toast.makeText(activity, "请先连接网络", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.clear_cache:
                helpView.clearCache();
                break;
            case R.id.debugButton:
                helpView.toggleDebug();
                break;
        }
    }

    private void openActivity(Class<?> target) {
        Intent it = new Intent(activity, target);
        startActivity(it);
    }

}
