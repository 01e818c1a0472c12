/*
 * Binds course history items to list rows, each showing a percentage, two names and a
 * subject-plus-watch-time label. getView reuses rows through a ViewHolder stored in the row's tag.
 * It derives the percentage from the item's progress divided by 1000 against its total time. It
 * builds the time label by parsing the watch time with parseDate, which tries two date formats in
 * turn.
 */
package com.obdera.medfy.phone.course.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.frame.utils.DateUtils;
import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.course.entity.CourseItem;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CourseHistoryAdapter extends BaseAdapter {

	private List<CourseItem> items;
	private Context context;

	public CourseHistoryAdapter(Context context, List<CourseItem> items) {
		this.items = items;
		this.context = context;
	}

	public void setItems(List<CourseItem> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);

	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CourseItem item = items.get(position);
		ViewHolder holder = null;
		// A fresh row is inflated and its four TextViews are looked up once and cached in the tag;
		// a recycled row takes them back from the tag instead of calling findViewById again.
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.course_history_item, null);
			holder = new ViewHolder();
			holder.progressText = (TextView) convertView
					.findViewById(R.id.textViewProgress);
			holder.cwareNameText = (TextView) convertView
					.findViewById(R.id.textViewCwareName);
			holder.videoNameText = (TextView) convertView
					.findViewById(R.id.textViewVideoName);
			holder.timeText = (TextView) convertView
					.findViewById(R.id.textViewTime);
			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (item != null) {

			double progress = item.getProgress();
			float totalTime = item.getTotalTime();
			if (progress == 0) {

				holder.progressText.setText(Html.fromHtml(100
						+ "<font color=#3E3E3E > %</font>"));
			} else {
				// 时间
				if (!(progress / 1000 <= totalTime)) {
					holder.progressText.setText(Html
							.fromHtml(0 + "<font color=#3E3E3E > %</font>"));
				} else {
					// Example: progress 30000 and totalTime 60 give 30000/1000/60*100 = 50, shown
					// as "50 %".
					int progressP = (int) ((progress / 1000 / totalTime) * 100);
					holder.progressText
							.setText(Html.fromHtml(progressP
									+ "<font color=#3E3E3E > %</font>"));
					// Below one percent the integer truncates to 0, so one decimal is kept
					// instead: progress 300 and totalTime 100 give 0.3/100*100 = 0.3, and
					// round(3)/10.0 shows "0.3 %".
					if (progressP == 0) {

						double dd = Math
								.round((progress / 1000 / totalTime) * 100 * 10) / 10.0;
						holder.progressText.setText(Html.fromHtml(dd
								+ "<font color=#3E3E3E > %</font>"));
					}
				}
			}

			holder.videoNameText.setText(item.getVideoName());

			holder.cwareNameText.setText(item.getCwareName());
			// Any failure here, such as a null subject name, is only logged, and this row's time
			// text is left empty.
			holder.timeText.setText("");
			try {

				Date date = parseDate(item.getWatchTime());
				holder.timeText.setText(item.getSubjectName().replace("【", "").replace("】", " ")
						+ " " + DateUtils.formatDate(date) + "观看");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return convertView;
	}
	
	/**
	 * Returns null for a null or empty string, or when neither format matches. A "yyyy-MM-dd
	 * HH:mm:ss" value is tried first, then the Date.toString form in US locale, such as "Mon Jan
	 * 05 10:20:30 GMT 2015".
	 */
	public static Date parseDate(String date) {
		Date source = null;
		if (StringUtils.isNotNull(date)) {
			try {
				source = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
						.parse(date);
			} catch (ParseException e2) {
				try {
					source = new SimpleDateFormat(
							"EEE MMM dd HH:mm:ss z yyyy", Locale.US)
							.parse(date);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}
		return source;
	}

	/**
	 * Per-row cache of the looked-up TextViews, kept in the row's tag.
	 */
	class ViewHolder {

		public TextView progressText;
		public TextView cwareNameText;
		public TextView videoNameText;
		public TextView timeText;
	}

}
