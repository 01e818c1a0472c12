/*
 * Edits one profile field: it reads an EditInfo from the "modify_info" extra, titles the screen
 * with its value and hosts a ModifyFragment. As a Callback<EditInfo>, onPrepare shows a submit
 * dialog and onError or onSuccess dismisses it. On success the edited info is returned to the
 * caller with RESULT_OK under the same key, except when shouldRelogin holds: then LoginActivity is
 * opened with a logout extra and the "personalActivity" broadcast is sent. The activity finishes
 * in both cases.
 */
package com.obdera.medfy.phone.personal.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.obdera.frame.extra.LoadingDialogHelper;
import com.obdera.frame.impl.Callback;
import com.obdera.medfy.phone.app.ui.BaseTitleActivity;
import com.obdera.medfy.phone.login.LoginActivity;
import com.obdera.medfy.phone.personal.mine.ModifyFragment;
import com.obdera.medfy.phone.personal.mine.ProfileFragment;

public class PersonalModifyActivity extends BaseTitleActivity implements
        Callback<ProfileFragment.EditInfo> {

    /**
     * Stays null when the extra is missing; then no fragment is added, and shouldRelogin or
     * isTypeOneUser would throw if called.
     */
    public ProfileFragment.EditInfo modifyInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.modifyInfo = (ProfileFragment.EditInfo) getIntent().getSerializableExtra(
                "modify_info");
        if (this.modifyInfo != null) {
            setTitle(modifyInfo.value);
            ModifyFragment modifyFragment = new ModifyFragment();
            replaceFragment(modifyFragment);
        }
    }

    // Callback.onStart is also the activity's own onStart, so the dialog shows from onPrepare.
    @Override
    public void onStart() {
        super.onStart();
    }

    public void onPrepare() {
        LoadingDialogHelper.showDialog(this, "正在提交...");
    }

    @Override
    public void onError(String errorMsg) {
        LoadingDialogHelper.dismissDialog(this);
        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT)
                .show();
    }

    @Override
    public void onSuccess(ProfileFragment.EditInfo result) {
        LoadingDialogHelper.dismissDialog(this);
        Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT)
                .show();
        // The caller, such as PersonalInfoActivity's request 9076, gets a result only in this
        // branch.
        if (!shouldRelogin()) {
            Intent returnData = new Intent();
            returnData.putExtra("modify_info", result);
            setResult(Activity.RESULT_OK, returnData);
        } else {
            // 需要重新登录
            Intent login = new Intent(this, LoginActivity.class);
            // CLEAR_TOP closes the activities above an existing LoginActivity instead of stacking
            // a new one on them.
            login.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            login.putExtra("EXTRA_LOGOUT", "EXTRA_LOGOUT");
            startActivity(login);
            Intent intent = new Intent("personalActivity");
            sendBroadcast(intent);
        }
        finish();
    }

    public boolean shouldRelogin() {
        // True only when type is 17 and position is 3; isTypeOneUser is the same test with
        // position 1.
        return (this.modifyInfo.type == 17)
                && (this.modifyInfo.position == 3);
    }

    public boolean isTypeOneUser() {
        return (this.modifyInfo.type == 17)
                && (this.modifyInfo.position == 1);
    }
}
