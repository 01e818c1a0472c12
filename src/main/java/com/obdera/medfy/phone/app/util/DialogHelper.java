/*
 * Shows two-button alert dialogs: showConfirmDialog builds one from a title, a message and button
 * texts, and the purchase, trial and login variants call it with fixed texts.
 */
package com.obdera.medfy.phone.app.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.obdera.medfy.phone.R;

public class DialogHelper {

    public static void showConfirmDialog(Context context, String title, String message, String positiveBtnText, String cancelBtnText, final ConfirmCallback callback) {
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(positiveBtnText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button runs the callback, and a null callback is
                        // skipped. The negative button has no listener and just closes the dialog.
                        if (callback != null) {
                            callback.onConfirm();
                        }
                    }
                })
                .setNegativeButton(cancelBtnText, null).show();
    }

    public static void showPurchaseDialog(Context context, final ConfirmCallback callback) {
        showConfirmDialog(context, "提示", context.getString(R.string.shopping_sorry_need_buy), "立刻购买", "暂不", callback);
    }

    public static void showTrialUnavailableDialog(Context context, final ConfirmCallback callback) {
        // The trial dialog reuses the login dialog, so confirming it runs the same callback path
        // as login.
        showLoginDialog("抱歉，该功能暂不提供试用，网校交费学员请登录后继续。", context, callback);
    }

    public static void showLoginDialog(String message, Context context, final ConfirmCallback callback) {
        showConfirmDialog(context, "提示", message, "登录", "取消", callback);
    }

    public interface ConfirmCallback {

        void onConfirm();
    }
}
