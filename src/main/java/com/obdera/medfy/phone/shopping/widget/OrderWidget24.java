/*
 * Shows a vertical list of an order's money lines, one TextView per line. Each setData call clears
 * the old lines and rebuilds them from the order info. Lines whose value is null or empty are left
 * out.
 */
package com.obdera.medfy.phone.shopping.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.medfy.phone.shopping.bean.CourseOrderInfo;

/**
 * 订单金额：课程总价、折扣、优惠、账户与学习卡余额、应付金额
 */
public class OrderWidget24 extends LinearLayout {

    public OrderWidget24(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setData(CourseOrderInfo info) {
        // Clearing first lets setData be called again for a new order without stacking duplicate
        // lines.
        removeAllViews();
        addLine("课程总价：", info.getSumCost(), "元");
        addLine("折扣：", info.getZk(), "");
        addLine("优惠：", info.getAgio(), "");
        addLine("优惠金额：", info.getDiscountMoney(), "元");
        addLine("账户余额：", info.getAccount(), "元");
        // With no card name the label has no parentheses.
        addLine("学习卡" + (info.getCardName() == null ? "" : "(" + info.getCardName() + ")") + "余额：",
                info.getCardBalance(), "元");
        // The unsupported-course note appears only for a positive count; its label and unit are
        // empty, so the line is just the message.
        if (info.getNotSupportStudyCardCourses() > 0) {
            addLine("", info.getNotSupportStudyCardCourses() + "门课程不支持学习卡支付", "");
        }
        addLine("应付金额：", info.getOrderMoney(), "元");
    }

    private void addLine(String label, String value, String unit) {
        // A missing value drops the whole line, label included, rather than showing an empty
        // amount.
        if (value == null || value.length() == 0) {
            return;
        }
        TextView line = new TextView(getContext());
        line.setTextColor(0xff333333);
        line.setPadding(0, 8, 0, 8);
        line.setText(label + value + unit);
        addView(line);
    }
}
