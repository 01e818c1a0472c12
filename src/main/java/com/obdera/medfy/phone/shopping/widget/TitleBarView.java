/*
 * A title bar inflated from a layout, with back, title, help and right-hand buttons plus a
 * cart-count badge. The badge shows only while the right button is visible and the stored count is
 * above zero. setNum and showCartButton each recompute that, so they may be called in either
 * order.
 */
package com.obdera.medfy.phone.shopping.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.medfy.phone.R;

/**
 * 标题栏：左侧返回键、标题、帮助键和右侧按钮（购物车时带数量）
 */
public class TitleBarView extends RelativeLayout {
    private TextView leftButton;
    private TextView titleText;
    private TextView rightButton;
    private TextView aboutButton;
    private TextView numText;
    /**
     * The last count passed to setNum, kept so the badge can be re-evaluated when the right
     * button's visibility changes.
     */
    private int num;

    public TitleBarView(Context context) {
        this(context, null);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaches the inflated layout to this view. Every id looked up below must exist in that
        // layout or the field is null.
        LayoutInflater.from(context).inflate(R.layout.shopping_title_bar, this, true);
        leftButton = (TextView) findViewById(R.id.leftButton);
        titleText = (TextView) findViewById(R.id.titlebarTextView);
        rightButton = (TextView) findViewById(R.id.rightButton);
        aboutButton = (TextView) findViewById(R.id.btn_about);
        numText = (TextView) findViewById(R.id.cart_num);
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setLeftOnClickListener(OnClickListener listener) {
        leftButton.setOnClickListener(listener);
    }

    public void showLeftButton() {
        leftButton.setVisibility(View.VISIBLE);
    }

    /**
     * Does exactly what showLeftButton does.
     */
    public void showBackButton() {
        showLeftButton();
    }

    public void showAboutButton() {
        aboutButton.setVisibility(View.VISIBLE);
    }

    public void setBtnAboutClickListener(OnClickListener listener) {
        aboutButton.setOnClickListener(listener);
    }

    public void setRightOnClickListener(OnClickListener listener) {
        rightButton.setOnClickListener(listener);
    }

    public void setRightBtnText(String text) {
        rightButton.setText(text);
    }

    /** 右侧按钮显示为图片（如购物车）时去掉文字 */
    public void setRightBtnBackgroundRes(int resId) {
        // Clears the text so it is not drawn over the image. It makes the button visible but does
        // not update the badge.
        rightButton.setText("");
        rightButton.setBackgroundResource(resId);
        rightButton.setVisibility(View.VISIBLE);
    }

    public void hideRightButton() {
        // Hides the badge together with the button so a count is never left floating without its
        // cart.
        rightButton.setVisibility(View.GONE);
        numText.setVisibility(View.GONE);
    }

    public void showCartButton() {
        rightButton.setVisibility(View.VISIBLE);
        // Re-evaluates the badge now that the button is visible. For example, if setNum(3) came
        // first, the 3 appears here.
        updateCartCount();
    }

    /** 购物车中的课程数 */
    public void setNum(int num) {
        this.num = num;
        // The text is updated even when the badge stays hidden, so it is already correct when
        // shown.
        numText.setText(String.valueOf(num));
        updateCartCount();
    }

    /** 购物车按钮显示时，有课程才显示数量 */
    public void updateCartCount() {
        // For example, with num = 0 the badge is hidden even when the cart button shows.
        numText.setVisibility(rightButton.getVisibility() == View.VISIBLE && num > 0 ? View.VISIBLE : View.GONE);
    }
}
