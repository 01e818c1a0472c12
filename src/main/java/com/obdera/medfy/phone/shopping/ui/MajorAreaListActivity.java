/*
 * Hosts MajorAreaListFragment under a title taken from the "Major_Name" extra, falling back to a
 * fixed default name, and passes that name and the "Major_Id" extra (-1 when absent) to the
 * fragment.
 */
package com.obdera.medfy.phone.shopping.ui;

import android.os.Bundle;

import com.obdera.medfy.phone.R;

public class MajorAreaListActivity extends BaseShoppingCartTitleActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        String majorName = getIntent().getStringExtra("Major_Name");

        if (majorName != null) {
            titleBar.setTitle(majorName);
        } else {
            titleBar.setTitle("会计从业");
        }

        // Adding only on first creation stops a second fragment from stacking when the system
        // restores the screen.
        if (savedInstanceState == null) {
            MajorAreaListFragment fragment = new MajorAreaListFragment();
            Bundle args = new Bundle();
            args.putString("MajorName", majorName != null ? majorName : "会计从业");
            args.putInt("Major_Id", getIntent().getIntExtra("Major_Id", -1));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commitAllowingStateLoss();
        }
    }
}
