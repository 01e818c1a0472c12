/*
 * Starts screens reached from the shopping pages: the main screen on its first tab, and the
 * customer service chat. Each uses FLAG_ACTIVITY_NEW_TASK, so it can be called with a non-Activity
 * context.
 */
package com.obdera.medfy.phone.shopping.util;

import android.content.Context;
import android.content.Intent;

import com.obdera.medfy.phone.app.ui.TabMainActivity;
import com.obdera.medfy.phone.single.ui.ChatWebActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 购物模块界面跳转类 *
 */
public class ShoppingNavigator {
    /**
     * 跳转到首页
     */
    public static void openHomeTab(Context context) {
        Intent intent = new Intent(context, TabMainActivity.class);
        // 0 selects the first tab.
        intent.putExtra("EXTRA_TAB_INDEX", 0);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 跳转到客服Web聊天界面
     */
    public static void openChatWeb(Context context) {
        // Records an analytics event before the chat opens.
        MobclickAgent.onEvent(context, "Coursecenter_Service");
        Intent intent = new Intent(context, ChatWebActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
