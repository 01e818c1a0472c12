/*
 * A horizontal bar with one text line giving the selected course count and the total price,
 * rewritten by each updateTotal call.
 */
package com.obdera.medfy.phone.shopping.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * 已选课程底栏：已选门数与合计金额
 */
public class YiXuanGongJiBar extends LinearLayout {
    private final TextView totalText;

    public YiXuanGongJiBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        totalText = new TextView(context);
        totalText.setTextColor(0xff333333);
        addView(totalText);
    }

    public void updateTotal(int count, double price) {
        // For example, count 3 and price 12.5 give "已选3门课程  共计：12.50元". Locale.CHINA keeps "." as
        // the decimal point.
        totalText.setText(String.format(Locale.CHINA, "已选%d门课程  共计：%.2f元", count, price));
    }
}
