/*
 * Binds an expandable list in which each group is a CourseGroup and each child is one of that
 * group's CourseWare entries. setGroups hands in the data, and the list view reads it back through
 * the count and getter methods. getGroupView and getChildView reuse a holder kept in a recycled
 * row's tag, or inflate a new one, then fill it from the item at that position. A child row shows
 * a teacher line, one of three progress states, a teacher icon loaded through the ImageLoader
 * configured in initLoaders, and the open and new markers. setGroups must be called before the
 * list view asks for counts, because getGroupCount reads the list without a null check.
 */
package com.obdera.medfy.phone.course.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdera.frame.extra.ItemHolder2;
import com.obdera.frame.log.Logger2;
import com.obdera.frame.utils.DateUtils;
import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.course.entity.CourseGroup;
import com.obdera.medfy.phone.course.entity.CourseWare;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class CourseCwareListAdapter extends BaseExpandableListAdapter {

	/**
	 * Holds the caller's list reference as given, so later changes to that list show up the next
	 * time the list view rebinds.
	 */
	private List<CourseGroup> groups;

	private String logTag = "CourseCwareListAdapter";
	private Context context;

	public CourseCwareListAdapter(Context context) {
		this.context = context;
		initLoaders();
	}

	/**
	 * Sends no change notification, so the caller has to refresh the list view after replacing the
	 * data.
	 */
	public void setGroups(List<CourseGroup> groups) {
		this.groups = groups;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Returns 0 when no groups are set, the list is empty, or the group's cware list is null
		// or empty, so such a group expands to nothing.
		if (groups == null || groups.isEmpty()) {
			return 0;
		} else {
			if (groups.get(groupPosition).getCwares() == null
					|| groups.get(groupPosition).getCwares().isEmpty()) {
				return 0;
			} else {
				return groups.get(groupPosition).getCwares().size();
			}
		}

	}

	@Override
	public Object getGroup(int groupPosition) {
		// Returns null only when setGroups has not been called; an out-of-range position still
		// reaches List.get.
		return groups == null ? null : groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups == null ? null : groups.get(groupPosition).getCwares()
				.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The child id is only the child position, so the first child of every group gets id 0.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		GroupViewHolder groupViewHolder;
		// A recycled row is reused only when its tag is an ItemHolder2; otherwise a new holder
		// inflates its own row and stores itself in that row's tag for the next reuse.
		if (convertView == null || convertView.getTag() == null
				|| !(convertView.getTag() instanceof ItemHolder2)) {
			groupViewHolder = new GroupViewHolder();
			groupViewHolder.getView().setTag(groupViewHolder);
		} else {
			groupViewHolder = (GroupViewHolder) convertView.getTag();
		}
		CourseGroup courseGroup = groups.get(groupPosition);
		if (courseGroup != null) {
			// A fixed suffix is appended to the group name, and the icon is swapped on every bind
			// so that it follows the current expanded state.
			groupViewHolder.majorNameView.setText(courseGroup.getName() + "课程");
			groupViewHolder.groupIconView.setVisibility(View.VISIBLE);
			if (isExpanded) {
				groupViewHolder.groupIconView.setImageResource(R.drawable.course_icon_moveq);
			} else {
				groupViewHolder.groupIconView.setImageResource(R.drawable.course_icon_downq);
			}
		}
		return groupViewHolder.getView();
	}
	public class GroupViewHolder extends ItemHolder2<CourseGroup,CourseWare>{
		public TextView majorNameView;
		public ImageView groupIconView;
		public GroupViewHolder(){
			// The row is inflated with no parent, and the two child views are looked up on the
			// holder's view after the super constructor has set it.
			super(View.inflate(context, R.layout.major_group_item, null));
			majorNameView = (TextView) view.findViewById(R.id.major_name);
			groupIconView = (ImageView) view.findViewById(R.id.group_icon);
		}
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder childViewHolder;
		if (convertView == null || convertView.getTag() == null
				|| !(convertView.getTag() instanceof ItemHolder2)) {
			childViewHolder = new ChildViewHolder();
			childViewHolder.getView().setTag(childViewHolder);
		} else {
			childViewHolder = (ChildViewHolder) convertView.getTag();
		}
		CourseWare courseWare = groups.get(groupPosition).getCwares()
				.get(childPosition);
		if (courseWare != null) {
			childViewHolder.titleView.setText(courseWare.getCwareName());

			// The teacher line is hidden when the name is empty or is the literal text null;
			// otherwise a fixed label prefix is added.
			if (!TextUtils.isEmpty(courseWare.getTeacherName()) && !("null").equals(courseWare.getTeacherName())) {
				childViewHolder.teacherNameView.setVisibility(View.VISIBLE);
				childViewHolder.teacherNameView.setText("讲师：" + courseWare.getTeacherName());
			} else {
				childViewHolder.teacherNameView.setVisibility(View.GONE);
			}

			// Progress is rounded to two decimals by formatting and re-parsing, for example 33.456
			// becomes the text 33.46 and then the double 33.46; if parsing fails, progress stays
			// 0.
			double progress = 0;
			try {
				progress = Double.parseDouble((new DecimalFormat("0.00"))
						.format(courseWare.getProgress()));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			// Three display states: a closed course with an explanation shows that text without a
			// bar; otherwise a logged-in user with progress above 0 sees the bar and a percentage;
			// in every other case the whole container is hidden.
			if (!courseWare.getMobileOpen().equals("1") && StringUtils.isNotEmpty(courseWare.getCourseOpenExplain())) {
				
				childViewHolder.progressBarContainer.setVisibility(View.VISIBLE);
				childViewHolder.progressBar.setVisibility(View.GONE);
				childViewHolder.progressText.setText(courseWare.getCourseOpenExplain());
			} else if (PageExtra.isLogin() && progress > 0) {
				childViewHolder.progressBarContainer.setVisibility(View.VISIBLE);
				childViewHolder.progressBar.setVisibility(View.VISIBLE);
				// The cast truncates, so a progress of 33.46 sets the bar to 33 while the text
				// shows 33.46 after a fixed prefix and before a percent sign.
				childViewHolder.progressBar.setProgress((int) progress);
				childViewHolder.progressText.setText("学完" + progress + "%");
			} else {
				childViewHolder.progressBarContainer.setVisibility(View.GONE);
			}
			

			// load cware teacher icon
			final String teacherIconUrl = courseWare.getTeacherIconUrl();
			// With a non-empty URL the loader shows the default icon while loading and on failure,
			// and the fade-in listener decides whether to animate.
			if (!TextUtils.isEmpty(teacherIconUrl)) {
				try {

					imageLoader.displayImage(teacherIconUrl,
							childViewHolder.getTeacherImage(), displayOptions,
							imageLoadingListener);

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {

				// With no URL the default icon is set directly, so a recycled row does not keep
				// the previous course's teacher picture.
				try {
					childViewHolder.getTeacherImage().setImageResource(
							R.drawable.main_class_icon);
				} catch (Exception e) {

				}
			}
			// setExpanded must run before updateNewBadge, because a new badge then hides the open
			// icon that setExpanded may have just shown.
			childViewHolder.setExpanded(courseWare.getMobileOpen().equals("1"));
			childViewHolder.updateNewBadge(courseWare.getBuyTime());
		}
		return childViewHolder.getView();
	}

	private class ChildViewHolder extends ItemHolder2<CourseGroup, CourseWare> {

		/**
		 * Teacher name
		 */
		TextView teacherNameView = (TextView) view.findViewById(R.id.teachername);
		/**
		 * These initializers run after the super constructor returns, so view is already the row
		 * inflated in the constructor below.
		 */
		TextView titleView = (TextView) view.findViewById(R.id.course_listview_title);
		ImageView teacherImage = (ImageView) view.findViewById(R.id.teacher_img);
		ImageView openIcon = (ImageView) view.findViewById(R.id.main_class_open);
		ImageView newIcon = (ImageView) view.findViewById(R.id.main_class_new);
		View arrowView = view.findViewById(R.id.arrow);
		ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		TextView progressText = (TextView) view.findViewById(R.id.tv_progress);
		View progressBarContainer = view.findViewById(R.id.bar_container);

		public ChildViewHolder() {
			super(View.inflate(context, R.layout.cware_item, null));
		}

		/**
		 * The arrow is visible in both cases; only the open icon depends on the flag, hidden when
		 * the course is open.
		 */
		public void setExpanded(boolean expanded) {
			if (expanded) {
				openIcon.setVisibility(View.GONE);
				arrowView.setVisibility(View.VISIBLE);
			} else {
				openIcon.setVisibility(View.VISIBLE);
				arrowView.setVisibility(View.VISIBLE);
			}
		}

		public void updateNewBadge(String buyTime) {

			boolean shown = false;
			try {
				// The badge is hidden first, so a parse error caught below leaves it hidden
				// instead of keeping a recycled row's badge.
				newIcon.setVisibility(View.GONE);
				if (StringUtils.isNotEmpty(buyTime) && !buyTime.equalsIgnoreCase("null")) {
					Date buy = DateUtils.parseDate(buyTime);
					// Both times are turned into whole days since the epoch before subtracting, so
					// a purchase 29 days ago gives 29 and shows the badge, 30 gives 30 and hides
					// it, and a purchase time later than now gives a negative count that also
					// shows it.
					long days = new Date().getTime() / 1000 / 3600 / 24
							- buy.getTime() / 1000 / 3600 / 24;
					shown = days < 30;
				}
				// When the badge is shown, the open icon is hidden and the teacher name is set to
				// black.
				if (shown) {
					openIcon.setVisibility(View.GONE);
					arrowView.setVisibility(View.VISIBLE);
					teacherNameView.setTextColor(Color.BLACK);
					newIcon.setVisibility(View.VISIBLE);
				} else {
					newIcon.setVisibility(View.GONE);

				}
			} catch (Exception e) {
				// A parse failure or a null date is logged under the adapter's tag instead of
				// breaking the row bind.
				Logger2.error(logTag, e.toString());
			}
		}

		public ImageView getTeacherImage() {
			return teacherImage;
		}

	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	private com.nostra13.universalimageloader.core.listener.ImageLoadingListener imageLoadingListener;

	/**
	 * Built once per adapter and reused for every child row; resetViewBeforeLoading clears a
	 * recycled ImageView before the new image arrives.
	 */
	private void initLoaders() {
		this.imageLoader = ImageLoader
				.getInstance();
		int defaultImgId = R.drawable.main_class_icon;
		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultImgId)
				.showImageForEmptyUri(defaultImgId)
				.showImageOnFail(defaultImgId)
				.cacheInMemory().cacheOnDisc()

				.imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.EXACTLY)
				.resetViewBeforeLoading().build();
		// Each adapter gets its own listener instance, but they all share the static record of
		// URIs that have already faded in.
		imageLoadingListener = new FadeInDisplayListener();
	}

	public static class FadeInDisplayListener
			extends
				com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {

		/**
		 * Static, so it lives as long as the class is loaded and grows by one entry per distinct
		 * URI; the synchronized wrapper guards each single call.
		 */
		static final List<String> displayedImageUris = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedBitmap) {
			if (loadedBitmap != null) {
				ImageView imageView = (ImageView) view;
				// Only the first successful load of a URI fades in over 1000 ms; later loads of
				// the same URI, such as from cache when a row is recycled, appear without
				// animation.
				boolean firstDisplay = !displayedImageUris.contains(imageUri);
				if (firstDisplay) {
					com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer
							.animate(imageView, 1000);
					displayedImageUris.add(imageUri);
				}
			}
		}
	}

}
