/*
 * Lists exam results, one row per QuestionResult in the list passed to the constructor. Each row
 * shows the expert advice, the count, the question content and the chosen option, bound into a
 * recycled row through a ViewHolder.
 */
package com.obdera.medfy.phone.health.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.health.entity.QuestionResult;

import java.util.List;

public class ExamResultAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<QuestionResult> results;

	public ExamResultAdapter(Context context, List<QuestionResult> datas) {
		super();
		inflater = LayoutInflater.from(context);
		// The list is kept by reference, so getCount follows later changes once the caller calls
		// notifyDataSetChanged.
		results = datas;
	}

	public int getCount() {
		return results.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	class ViewHolder {
		public TextView expertAdviceText;
		public TextView countText;
		public TextView titleText;
		public TextView myAnswerText;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			// Views are looked up once per inflated row and cached in its tag; recycled rows reuse
			// them.
			convertView = inflater.inflate(R.layout.nvren_exam_result_item, null);
			viewHolder = new ViewHolder();
			viewHolder.expertAdviceText = (TextView) convertView
					.findViewById(R.id.exam_result_answer);
			viewHolder.titleText = (TextView) convertView
					.findViewById(R.id.exam_title_answer);
			viewHolder.myAnswerText = (TextView) convertView
					.findViewById(R.id.exam_answer);
			viewHolder.countText = (TextView) convertView
					.findViewById(R.id.exam_result_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		QuestionResult result = results.get(position);

		// The prefix goes inside Html.fromHtml, because concatenating its result with a String would
		// turn it into plain text and no styling would survive.
		viewHolder.expertAdviceText.setText(Html.fromHtml("专家建议：" + result.getAnswer() + "<br>"));
		// Prefixing an empty string turns the value into text, so setText never takes it for a
		// resource id.
		viewHolder.countText.setText("" + result.getCount());
		viewHolder.titleText.setText("" + result.getContent());
		// Shows the option value and its position joined by a dot, after a label meaning "my
		// option is".
		viewHolder.myAnswerText.setText("我的选项是：" + result.getQuestionvaluse() + "."
				+ result.getQuestionpostion());

		return convertView;
	}

}
