/*
 * Shows toasts with the shopping module's warning icon, either for a fixed WarningType with its
 * own string resource or for any given text or string resource. All three methods build the toast
 * through ToastBuilder with the same icon.
 */
package com.obdera.medfy.phone.shopping.util;

import android.content.Context;

import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.ui.widget.ToastBuilder;

/**
 * 购物模块Toast封装类 *
 */
public class ShoppingToast {

    /**
     * 警告类型枚举类
     */
    public enum WarningType {
        /**
         * Each constant maps to one message: no network, not logged in, no course selected, and
         * course deletion failed.
         */
        NET_WARN, UNLOAD_WARN, NO_SELECT_COURSE, DELETE_COURSE_FAIL
    }

    /**
     * 显示带有警告图标的Toast
     */
    public static void showWarning(Context context, WarningType type) {
        // A null type throws NullPointerException here, as with any switch on an enum.
        switch (type) {
            case NET_WARN:
                new ToastBuilder(context).setIcon(R.drawable.course_labelzy)
                        .setText(R.string.global_no_internet).show();
                break;

            case UNLOAD_WARN:
                new ToastBuilder(context).setIcon(R.drawable.course_labelzy)
                        .setText(R.string.global_please_login).show();
                break;

            case NO_SELECT_COURSE:
                new ToastBuilder(context).setIcon(R.drawable.course_labelzy)
                        .setText(R.string.buy_no_course).show();
                break;

            case DELETE_COURSE_FAIL:
                new ToastBuilder(context).setIcon(R.drawable.course_labelzy)
                        .setText(R.string.buy_delete_course_fault).show();
                break;

            // No current constant reaches this; a new constant without its own case would show
            // nothing.
            default:
                break;
        }
    }

    /**
     * 显示带图标的文字Toast
     */
    public static void showMessage(Context context, String msg) {
        // The text is shown exactly as given.
        new ToastBuilder(context).setIcon(R.drawable.course_labelzy).setText(msg).show();
    }

    /**
     * 显示带图标的文字Toast（字符串资源）
     */
    public static void showMessageRes(Context context, int resId) {
        new ToastBuilder(context).setIcon(R.drawable.course_labelzy).setText(resId).show();
    }
}
