/*
 * Shows the answer options of one exam question and saves a tap as the single checked option. Each
 * row's content layout gets a click handler. The handler clears the checked flag on every option
 * in the list and sets it on the tapped one. It then writes that option through HealthDBService
 * under examId and the option's testid, redraws the list and calls the listener's onOptionSaved.
 * Drawing reads only each option's checked flag, so the highlight always follows the flags.
 */
package com.obdera.medfy.phone.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.health.entity.QuesOptionInfo;
import com.obdera.medfy.phone.health.handler.SelectionListener;
import com.obdera.medfy.phone.health.service.HealthDBService;

import java.util.List;

/**
 * OptionAdapter
 */
public class OptionAdapter extends BaseAdapter {

	private Context context;
	private HealthDBService dbService;
	private LayoutInflater inflater;
	private List<QuesOptionInfo> options;
	public SelectionListener listener;
	private String examId;

	public SelectionListener getListener() {
		return listener;
	}

	public void setListener(SelectionListener listener) {
		this.listener = listener;
	}

	public OptionAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		// This constructor creates the database service up front but leaves options null; the
		// four-argument constructor leaves dbService null, and onClick creates it on the first
		// tap.
		dbService = new HealthDBService(context);
	}

	public OptionAdapter(Context context, List<QuesOptionInfo> options,
			SelectionListener listener, String examId) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
        // The caller's list object is kept, so the checked flags set on a tap are visible to the
        // caller as well.
        this.options = options;
		this.examId=examId;
		this.setListener(listener);
	}

	public int getCount() {
		return options.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public class ViewHolder {
		public ImageView leftArrow;
		private LinearLayout layout;
		public View contentLayout;
		public ImageView checkImage;
		public TextView valueText;
		public TextView valueContentText;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.nvren_exam_opions_help_item, null);
			viewHolder = new ViewHolder();
			viewHolder.leftArrow = (ImageView) convertView.findViewById(R.id.left);
			viewHolder.layout = (LinearLayout) convertView.findViewById(R.id.layout);
			viewHolder.contentLayout = convertView.findViewById(R.id.contentLayout);
			viewHolder.valueText = (TextView) convertView
					.findViewById(R.id.valueTextView);
			viewHolder.valueContentText = (TextView) convertView
					.findViewById(R.id.valueContentView);
			viewHolder.checkImage = (ImageView) convertView
					.findViewById(R.id.exam_options_checkimageview);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

        QuesOptionInfo option = options.get(position);

		viewHolder.valueText.setText(option.getQuesvalue());
		viewHolder.valueContentText.setText(option.getQuesoption());
		// The handler is set on every bind because recycled rows change position; position is
		// captured as final for this row.
		viewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unchecking every option first keeps at most one option checked.
				for (QuesOptionInfo item : options) {
					item.setChecked(false);
				}
                options.get(position).setChecked(true);
				if(dbService==null){
					dbService = new HealthDBService(context);
				}
				dbService.updateQuesOptionChecked(examId,options.get(position).getTestid(),options.get(position));
				notifyDataSetChanged();
				// A listener must be set before the first tap, since it is called without a null
				// check.
				getListener().onOptionSaved();
			}
		});
		// Both branches set all three views, so a recycled row never keeps another option's
		// highlight.
		if (option.isChecked()) {
			viewHolder.checkImage
					.setImageResource(R.drawable.nvren_checkbox_yes);
			viewHolder.leftArrow
			.setImageResource(R.drawable.nvren_text_bg_leftarrow_highlight);
			viewHolder.layout
			.setBackgroundResource(R.drawable.nvren_text_bg_answer_highlight);
		} else {
			viewHolder.checkImage.setImageResource(R.drawable.nvren_checkbox_no);
			viewHolder.leftArrow
			.setImageResource(R.drawable.nvren_text_bg_leftarrow_normal);
			viewHolder.layout
			.setBackgroundResource(R.drawable.nvren_text_bg_answer_normal);
		}
		return convertView;
	}

}
