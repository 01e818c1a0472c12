/*
 * Hosts a WebFragment as the account page under a titled frame. Both the title bar's left view and
 * the hardware back key go to the fragment's goBack, so the fragment, not the activity, decides
 * what back navigation does.
 */
package com.obdera.medfy.phone.personal.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.obdera.medfy.phone.app.ui.BaseTitleActivity;
import com.obdera.medfy.phone.app.ui.fragment.WebFragment;

/**
 * 账户信息页
 */
public class AccountActivity extends BaseTitleActivity {


    private WebFragment accountFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("我的账户");
        accountFragment = new WebFragment();
        replaceFragment(accountFragment);

        leftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(accountFragment != null){
                    accountFragment.goBack();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so the superclass's default back handling does not
        // run; other keys still go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && accountFragment != null) {
            accountFragment.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
