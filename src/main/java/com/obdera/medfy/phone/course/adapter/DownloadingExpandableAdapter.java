/*
 * Backs an expandable download list in which each group is a CwareDownloadItem showing its cware
 * and course names, and each child is one of that group's CwareVideo items. Child rows show the
 * video and chapter names and a progress label taken from the DownloadManager's queue and current
 * task, using the same rules as the single-list adapter. In edit mode both levels show checkboxes;
 * tapping a group's checkbox flips the group and sets every one of its videos to match, then
 * notifies the GroupSelectionListener and redraws. setEditMode only stores the flag, so rows show
 * the change on their next bind.
 */
package com.obdera.medfy.phone.course.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.classroom.cwarepackage.CwareItem;
import com.obdera.download.down.DownloadTask;
import com.obdera.download.down.DownloadManager;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.course.entity.CwareVideo;
import com.obdera.medfy.phone.course.entity.CwareDownloadItem;

import java.util.ArrayList;

/**
 * 为课件下载列表提供数据的Adapter类.
 * 
 * 
 */
public class DownloadingExpandableAdapter extends BaseExpandableListAdapter {
	/**
	 * Only its task list is read, to tell queued videos from the others.
	 */
	private DownloadManager downloadManager;
	private Activity activity;
	/**
	 * Each group's video list holds CwareVideo entries.
	 */
	private ArrayList<CwareDownloadItem> groups;
	private LayoutInflater inflater;
	private int normalColor;
	private int blackColor;

	private boolean editMode; // 是否为编辑模式

	public DownloadingExpandableAdapter(Activity activity, ArrayList<CwareDownloadItem> groups, DownloadManager downloadManager, boolean editMode) {
		this.activity = activity;
		this.editMode = editMode;
		this.groups = groups;
		this.downloadManager = downloadManager;
		this.groups = groups;
		inflater = LayoutInflater.from(this.activity);
		normalColor = activity.getResources().getColor(R.color.main_videolist_no);
		blackColor = activity.getResources().getColor(R.color.black);
	}

	/**
	 * One holder class serves both row kinds; a group row fills only the group fields and a child
	 * row only the child fields, and each is kept as its row's tag.
	 */
	class DownloadingViewHolder {
		public TextView groupNameView;
		public TextView courseNameView;

		public ImageView groupSelectImage;
		public ImageView groupRightImage;

		public TextView childVideoNameView;
		public TextView childChapterNameView;
		public ImageView childSelectImage;

		public ImageView childProgressImage;
		public RelativeLayout childProgressLayout;
		public TextView childProgressTextView;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// No bounds or null checks: the positions must be valid for the list and the group's video
		// list.
		return groups.get(groupPosition).getVideos().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are positions inside the group, matching hasStableIds returning false.
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group whose video list is null counts as having no children.
		return groups.get(groupPosition).getVideos() != null ? groups.get(groupPosition).getVideos().size() : 0;
	}

	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
	}

	/**
	 * The holder is built when the tag is missing rather than only on inflation, so any view
	 * without a tag gets one here.
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.downloading_child_item, null);
		}
		DownloadingViewHolder holder = (DownloadingViewHolder) convertView.getTag();
		if (holder == null) {
			holder = new DownloadingViewHolder();
			holder.childVideoNameView = (TextView) convertView.findViewById(R.id.videoName);
			holder.childChapterNameView = (TextView) convertView.findViewById(R.id.chapterName);
			holder.childSelectImage = (ImageView) convertView.findViewById(R.id.childSelectImage);
			holder.childProgressImage = (ImageView) convertView.findViewById(R.id.download_progress);
			holder.childProgressLayout = (RelativeLayout) convertView.findViewById(R.id.progressLayout);
			holder.childProgressTextView = (TextView) convertView.findViewById(R.id.downloadProgressTextView);
			convertView.setTag(holder);
		}

		// calcDownloadPercent takes a CwareItem, so CwareVideo must be a CwareItem for this call
		// to compile.
		CwareVideo video = groups.get(groupPosition).getVideos().get(childPosition);

		holder.childVideoNameView.setText(video.getVideoName());
		holder.childChapterNameView.setText(video.getChapterName());

		// Checkboxes appear only in edit mode and mirror each video's own selected flag.
		if (editMode) {
			holder.childSelectImage.setVisibility(View.VISIBLE);
			if (video.isSelected()) {
				holder.childSelectImage.setImageResource(R.drawable.checkbox_selected);
			} else {
				holder.childSelectImage.setImageResource(R.drawable.checkbox_unselected);
			}
		} else {
			holder.childSelectImage.setVisibility(View.GONE);
		}

		// 计算进度
		holder.childProgressImage.setBackgroundResource(R.drawable.btn_downloading);
		holder.childProgressTextView.setText("");
		DownloadTask currentTask = DownloadManager.getCurrentTask();
		DownloadTask key = new DownloadTask(video.getCwareId(), video.getVideoId());
		if (downloadManager.getTasks().contains(key)) {
			// The current task shows the video's own progress, or a computed percent when that is
			// 0; other queued videos always show the computed percent, and nothing downloaded yet
			// shows "0%".
			if (currentTask != null && currentTask.equals(key)) {
				if (video.getDownloadedSize() > 0) {
					int percent = video.getProgress();
					if (percent == 0) {
						percent = calcDownloadPercent(video);
					}
					holder.childProgressTextView.setText(percent + "%");
				} else {
					holder.childProgressTextView.setText("0%");
				}
			} else {
				if (video.getDownloadedSize() > 0) {
					holder.childProgressTextView.setText(calcDownloadPercent(video) + "%");
				} else {
					holder.childProgressTextView.setText("0%");
				}
			}
		} else {
			// Outside the queue only status 4 changes the row, to the pause image; any other
			// status keeps the downloading image with empty text.
			if (video.getDownloadStatus() == 4) {
				holder.childProgressImage.setBackgroundResource(R.drawable.btn_download_pause);
				holder.childProgressTextView.setText("");
				if (video.getDownloadedSize() > 0) {
				}
			}
		}
		return convertView;
	}

	/**
	 * 计算下载百分比
	 */
	private int calcDownloadPercent(CwareItem video) {
		int percent = 0;
		try {
			if (video.getTotalSize() > 0 && (video.getTotalSize() / 100 != 0)) {
				percent = video.getDownloadedSize() / (video.getTotalSize() / 100);
			}
		} catch (ArithmeticException e) {
			e.printStackTrace();
		}
		return percent;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		// Assumes the groups list is non-null.
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Told after a group checkbox tap has changed the selection, before the list redraws.
	 */
	public interface GroupSelectionListener {
		void onSelectionChanged();
	}

	protected GroupSelectionListener listener;

	public void setGroupSelectionListener(GroupSelectionListener listener) {
		this.listener = listener;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflates through a new LayoutInflater from the activity rather than the stored
			// inflater; both come from the same context.
			convertView = LayoutInflater.from(activity).inflate(R.layout.downloading_group_item, null);
		}
		DownloadingViewHolder holder = (DownloadingViewHolder) convertView.getTag();
		if (holder == null) {
			holder = new DownloadingViewHolder();
			holder.groupNameView = (TextView) convertView.findViewById(R.id.cwareName);
			holder.courseNameView = (TextView) convertView.findViewById(R.id.courseName);
			holder.groupSelectImage = (ImageView) convertView.findViewById(R.id.groupSelectImage);
			holder.groupRightImage = (ImageView) convertView.findViewById(R.id.groupRightImage);
			convertView.setTag(holder);
		}

		final CwareDownloadItem item = groups.get(groupPosition);

		holder.groupNameView.setText(item.getCwareName());
		holder.courseNameView.setText(item.getCourseName());
		if (editMode) {
			holder.groupSelectImage.setVisibility(View.VISIBLE);
			if (item.isSelected()) {
				holder.groupSelectImage.setImageResource(R.drawable.checkbox_selected);
			} else {
				holder.groupSelectImage.setImageResource(R.drawable.checkbox_unselected);
			}
		} else {
			holder.groupSelectImage.setVisibility(View.GONE);
		}

		// The arrow image follows the expanded state passed in by the list.
		if (isExpanded) {
			holder.groupRightImage.setImageResource(R.drawable.list_btn_packup);
		} else {
			holder.groupRightImage.setImageResource(R.drawable.list_btn_openup);
		}

		// A new listener is set on every bind so it acts on this row's item; it reloads the video
		// list on each click.
		holder.groupSelectImage.setOnClickListener(new View.OnClickListener() {
			private ArrayList<CwareVideo> videos;

			@Override
			public void onClick(View v) {
				videos = item.getVideos();
				int count = videos != null ? videos.size() : 0;
				// Toggle rule: a selected group clears itself and every video, an unselected one
				// selects itself and every video, so a group of 3 with 1 selected video ends with
				// all 3 selected.
				if (item.isSelected()) {
					item.setSelected(false);
					for (int i = 0; i < count; i++) {
						CwareVideo video = videos.get(i);
						if (video.isSelected()) {
							video.setSelected(false);
						}
					}
				} else {
					item.setSelected(true);
					for (int i = 0; i < count; i++) {
						CwareVideo video = videos.get(i);
						if (!video.isSelected()) {
							video.setSelected(true);
						}
					}
				}
				if (listener != null) {
					listener.onSelectionChanged();
				}
				// Redrawing is what updates the child checkboxes to the new selection.
				notifyDataSetChanged();
			}
		});

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets taps on child rows reach the list's child click handling.
		return true;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}
}
