/*
 * A list-row widget that shows a voucher's name and price beside a check box, and reports each
 * change to that box to a VoucherCheckListener. A tap on the box or on the row flips the box. The
 * change handler then passes the new state and the current voucher to the listener, and swaps the
 * box background between its checked and unchecked images. setVoucherBean brings the box in line
 * with the voucher's selected flag without calling the listener. A listener must be set before the
 * first change, because the handler calls it with no check.
 */
package com.obdera.medfy.phone.shopping.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.shopping.bean.Voucher;

public class CartListVoucherView extends LinearLayout {

	private RelativeLayout voucherLayout;
	private TextView voucherPrice;
	private TextView voucherName;
	private CheckBox checkBox;
	public VoucherCheckListener listener;
	private Voucher voucherBean;

	public Voucher getVoucherBean() {
		return this.voucherBean;
	}

	/**
	 * The voucher must not be null. The box state and background are applied here with the change
	 * handler detached, so no listener call is made.
	 */
	public void setVoucherBean(Voucher voucher) {
		voucherBean = voucher;
		checkBox.setOnCheckedChangeListener(null);
		checkBox.setChecked(voucher.isSelected());
		checkBox.setOnCheckedChangeListener(checkChangeListener);
		if (voucher.isSelected())
			checkBox.setBackgroundResource(R.drawable.voucher_icon_checkok);
		else
			checkBox.setBackgroundResource(R.drawable.voucher_icon_check_no);
	}

	public CartListVoucherView(Context context) {
		super(context);
		initViews();
	}

	public CartListVoucherView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public CartListVoucherView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	private void initViews() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// With attachToRoot true the layout's children go under this view and inflate returns this
		// view, so the lookups below search this row.
		View view = inflater.inflate(R.layout.widget_cart_list_voucher, this,
				true);
		voucherLayout = (RelativeLayout) view.findViewById(R.id.rl_voucher);
		voucherPrice = (TextView) view.findViewById(R.id.voucherPrice);
		voucherName = (TextView) view.findViewById(R.id.tv_voucher);
		checkBox = (CheckBox) view.findViewById(R.id.btn_isCheck);
		// The handler is attached here as well as in setVoucherBean, so a change before any
		// voucher is set still calls the listener, with a null voucher.
		checkBox.setOnCheckedChangeListener(checkChangeListener);
		// The row has no parent yet during construction, so getRootView returns this view itself
		// and the click listener covers the whole row.
		getRootView().setOnClickListener(rootClickListener);
	}

	public View.OnClickListener rootClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Each branch changes the checked state, so every row click goes through
			// checkChangeListener.
			if (checkBox.isChecked()) {
				checkBox.setChecked(false);
			} else {
				checkBox.setChecked(true);
			}

		}
	};

	public void setVoucherPrice(float price) {
		// String.valueOf prints the float as is: 12.5f shows "12.5" and 10f shows "10.0".
		voucherPrice.setText(String.valueOf(price));
	}

	public void setVoucherName(String name) {
		voucherName.setText(name);
	}

	/**
	 * Runs for box taps, row clicks and any other setChecked call made while it is attached.
	 */
	private CheckBox.OnCheckedChangeListener checkChangeListener = new CheckBox.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			if (isChecked) {
				listener.onVoucherChecked(true, voucherBean);
				checkBox.setBackgroundResource(R.drawable.voucher_icon_checkok);
			} else {
				listener.onVoucherChecked(false, voucherBean);
				checkBox.setBackgroundResource(R.drawable.voucher_icon_check_no);
			}
		}
	};

	public static interface VoucherCheckListener {
		public void onVoucherChecked(boolean checked, Voucher voucher);
	}

	public void setOnChangeListener(VoucherCheckListener listener) {
		this.listener = listener;
	}

}
