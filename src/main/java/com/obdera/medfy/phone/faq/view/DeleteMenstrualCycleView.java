/*
 * A RelativeLayout that inflates view_delete_menstrual into itself and wires its cancel and delete
 * buttons to one shared listener. Delete sends a broadcast with a fixed action and no extras.
 * Either button then calls DialogTishi.closeDialog. The image list, the id and the context used
 * for the broadcast are set only by the four-argument constructor.
 */
package com.obdera.medfy.phone.faq.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.faq.entity.AddUploadImage;

import java.util.ArrayList;
import java.util.List;

/**
 * 删除某个图片时的弹出框
 */
public class DeleteMenstrualCycleView extends RelativeLayout {

	/**
	 * 删除按钮
	 */
	private Button delete;
	/**
	 * 取消按钮
	 */
	private Button cancel;
	/**
	 * 要删除条目的id
	 */
	private long id;
	private ClickListener listener;
	private List<AddUploadImage> lists = new ArrayList<AddUploadImage>();
	private Context mContext;

	public DeleteMenstrualCycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		internalInitView();
	}

	public DeleteMenstrualCycleView(Context context, AttributeSet attrs,
			List<AddUploadImage> lists, int id) {
		super(context, attrs);
		this.mContext = context;
		// The int id is widened to the long field.
		this.id = id;
		this.lists = lists;
		internalInitView();
	}

	private void internalInitView() {
		super.onFinishInflate();

		// Inflating with this view as root adds the layout's views as children, so the
		// findViewById calls in setInfoView can find the buttons.
		LayoutInflater.from(getContext()).inflate(
				R.layout.view_delete_menstrual, this);
		listener = new ClickListener();

		internalOnFienishinflated();
	}

	private void internalOnFienishinflated() {
		setInfoView();
	}

	private void setInfoView() {

		cancel = (Button) findViewById(R.id.cancel);
		delete = (Button) findViewById(R.id.delete);

		cancel.setOnClickListener(listener);
		delete.setOnClickListener(listener);

	}

	private class ClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cancel:

				break;
			case R.id.delete:
				lists.remove(Long.valueOf(id));
				Intent intent = new Intent();
				// Receivers learn of the deletion only through this action string; the intent
				// carries no extras.
				intent.setAction("com.obdera.med.safe.delete.uploadimage");
				mContext.sendBroadcast(intent);
				break;
			default:
				break;
			}
			// Runs after either button, so cancel simply closes the dialog.
			DialogTishi.closeDialog();
		}

	}

}
