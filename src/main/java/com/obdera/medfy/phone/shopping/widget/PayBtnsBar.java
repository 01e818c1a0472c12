/*
 * A vertical bar of seven payment buttons, all created hidden in the constructor. The owner
 * reveals groups by calling the show methods and wires each button through its own listener
 * setter. Nothing here hides a button again, so each show call only adds to what is visible.
 */
package com.obdera.medfy.phone.shopping.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * 支付方式按钮：订单金额为零时只能用账户确认，否则各种支付方式；分期方式按订单类型显示
 */
public class PayBtnsBar extends LinearLayout {
    private final Button accountPayButton;
    private final Button aliPayButton;
    private final Button aliFQPayButton;
    private final Button unionPayButton;
    private final Button cardPayButton;
    public final Button wxPayButton;
    private final Button fqPayButton;

    public PayBtnsBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Buttons stack top to bottom in the order they are added here. For example, the card
        // button always sits above the WeChat button, whichever of them are visible.
        accountPayButton = addButton("账户余额支付");
        aliPayButton = addButton("支付宝支付");
        aliFQPayButton = addButton("花呗分期");
        unionPayButton = addButton("银联支付");
        cardPayButton = addButton("学习卡支付");
        wxPayButton = addButton("微信支付");
        fqPayButton = addButton("分期乐");
    }

    private Button addButton(String text) {
        Button button = new Button(getContext());
        button.setText(text);
        // Every button starts GONE, so it takes no space until a show method reveals it.
        button.setVisibility(View.GONE);
        addView(button);
        return button;
    }

    /**
     * Shows the general methods but not the two installment buttons; those appear only through
     * showOrderTypeButtons.
     */
    public void showPaymentButtons() {
        accountPayButton.setVisibility(View.VISIBLE);
        aliPayButton.setVisibility(View.VISIBLE);
        unionPayButton.setVisibility(View.VISIBLE);
        cardPayButton.setVisibility(View.VISIBLE);
        wxPayButton.setVisibility(View.VISIBLE);
    }

    /**
     * For a zero amount only the account button is shown. If showPaymentButtons was called
     * earlier, the other buttons stay visible.
     */
    public void showZeroAmountButtons() {
        accountPayButton.setVisibility(View.VISIBLE);
    }

    /**
     * Independent of the other show methods, so the caller decides per order type whether to add
     * installment options.
     */
    public void showOrderTypeButtons() {
        aliFQPayButton.setVisibility(View.VISIBLE);
        fqPayButton.setVisibility(View.VISIBLE);
    }

    /**
     * Each setter replaces any listener set before on that button.
     */
    public void setAccountPayListener(OnClickListener listener) {
        accountPayButton.setOnClickListener(listener);
    }

    public void setAliPayListener(OnClickListener listener) {
        aliPayButton.setOnClickListener(listener);
    }

    public void setAliFQPayListener(OnClickListener listener) {
        aliFQPayButton.setOnClickListener(listener);
    }

    public void setUnionPayListener(OnClickListener listener) {
        unionPayButton.setOnClickListener(listener);
    }

    public void setCardPayListener(OnClickListener listener) {
        cardPayButton.setOnClickListener(listener);
    }

    public void setWXPayListener(OnClickListener listener) {
        wxPayButton.setOnClickListener(listener);
    }

    public void setFQPayListener(OnClickListener listener) {
        fqPayButton.setOnClickListener(listener);
    }
}
