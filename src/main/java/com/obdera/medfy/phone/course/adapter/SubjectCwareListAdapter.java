/*
 * Binds an expandable list of SubjectGroup groups, titled by subject name, each expanding to its
 * CourseWare entries. Data comes in through setGroups, and rows reuse holders kept in their tags,
 * as in the course list adapter. Child rows show the teacher line, a teacher icon loaded through
 * the ImageLoader configured in initLoaders, the open and new markers, and, outside the
 * closed-with-explanation case, a download button shown only to logged-in users. Taps on that
 * button go to the ChildClickListener with the group position and the bound courseware.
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
import com.obdera.medfy.phone.course.entity.SubjectGroup;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class SubjectCwareListAdapter extends BaseExpandableListAdapter {

	/**
	 * Holds the caller's list as given; getGroupCount reads it without a null check, so setGroups
	 * must run before the list view asks for counts.
	 */
	private List<SubjectGroup> groups;

	private String logTag = "CourseCwareListAdapter";
	private Context context;
	private com.nostra13.universalimageloader.core.listener.ImageLoadingListener imageLoadingListener;
	private DisplayImageOptions displayOptions;
	private ImageLoader imageLoader;

	public void setGroups(List<SubjectGroup> groups) {
		this.groups = groups;
	}

	public SubjectCwareListAdapter(Context context) {
		this.context = context;
		
		initLoaders();
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Returns 0 for missing or empty groups and for a group whose cware list is null or empty.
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
		return groups == null ? null : groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups == null ? null : groups.get(groupPosition).getCwares().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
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
		// inflates a row and stores itself in that row's tag.
		if (convertView == null || convertView.getTag() == null
				|| !(convertView.getTag() instanceof ItemHolder2)) {
			groupViewHolder = new GroupViewHolder();
			groupViewHolder.getView().setTag(groupViewHolder);
		} else {
			groupViewHolder = (GroupViewHolder) convertView.getTag();
		}
		SubjectGroup courseGroup = groups.get(groupPosition);
		if (courseGroup != null) {
			// The group shows the subject name as is, and the icon is reset on every bind to
			// follow the expanded state.
			groupViewHolder.majorNameView.setText(courseGroup.getSubjectName());
			groupViewHolder.groupIconView.setVisibility(View.VISIBLE);
			if (isExpanded) {
				groupViewHolder.groupIconView.setImageResource(R.drawable.course_icon_moveq);
			} else {
				groupViewHolder.groupIconView.setImageResource(R.drawable.course_icon_downq);
			}
		}
		return groupViewHolder.getView();
	}

	public class GroupViewHolder extends ItemHolder2<CourseGroup,CourseWare> {
		public TextView majorNameView;
		public ImageView groupIconView;
		public GroupViewHolder(){
			// The row is inflated with no parent before the two views are looked up on it.
			super(View.inflate(context, R.layout.major_group_item, null));
			majorNameView = (TextView) view.findViewById(R.id.major_name);
			groupIconView = (ImageView) view.findViewById(R.id.group_icon);
		}
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		ChildViewHolder childViewHolder;
		if (convertView == null || convertView.getTag() == null
				|| !(convertView.getTag() instanceof ItemHolder2)) {
			childViewHolder = new ChildViewHolder();
			childViewHolder.getView().setTag(childViewHolder);
		} else {
			childViewHolder = (ChildViewHolder) convertView.getTag();
		}
		final CourseWare courseWare = groups.get(groupPosition).getCwares()
				.get(childPosition);
		if (courseWare != null) {
			String name = courseWare.getCwareName() != null ? courseWare.getCwareName() : courseWare
					.getCwareName();
			childViewHolder.titleView.setText(name);

			// The teacher line is hidden when the name is empty or is the literal text null.
			if (!TextUtils.isEmpty(courseWare.getTeacherName()) && !("null").equals(courseWare.getTeacherName())) {
				childViewHolder.teacherNameView.setVisibility(View.VISIBLE);
				childViewHolder.teacherNameView.setText("讲师：" + courseWare.getTeacherName());

			} else {
				childViewHolder.teacherNameView.setVisibility(View.GONE);
			}

			try {
				Double.parseDouble((new DecimalFormat("0.00"))
						.format(courseWare.getProgress()));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}

			// A closed course with an explanation shows that text and hides both the bar and the
			// download button; any other course goes to the download button branch.
			if (!courseWare.getMobileOpen().equals("1")
					&& StringUtils.isNotEmpty(courseWare.getCourseOpenExplain())) {

				childViewHolder.progressBarContainer.setVisibility(View.VISIBLE);
				childViewHolder.progressBar.setVisibility(View.GONE);
				childViewHolder.downloadButton.setVisibility(View.GONE);
				childViewHolder.progressText.setText(courseWare.getCourseOpenExplain());
			} else {

				// The button's visibility follows the login state on every bind, so a recycled row
				// never keeps a stale state.
				if (PageExtra.isLogin()) {
					childViewHolder.downloadButton.setVisibility(View.VISIBLE);
				} else {
					childViewHolder.downloadButton.setVisibility(View.GONE);
				}
				// The handler is replaced on each bind and captures this row's group position and
				// courseware; the listener field is read at tap time, so it may be set after
				// binding.
				childViewHolder.downloadButton
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if(childClickListener != null){
									childClickListener.onChildClick(groupPosition, courseWare);
								}
							}
						});

			}

			childViewHolder.progressBarContainer
					.setVisibility(View.GONE);

			// load cware teacher icon
			final String teacherIconUrl = courseWare.getTeacherIconUrl();
			// A non-empty URL goes through the loader with the default icon shown while loading
			// and on failure; an empty one sets the default icon directly.
			if (!TextUtils.isEmpty(teacherIconUrl)) {
				try {

					imageLoader.displayImage(teacherIconUrl,
							childViewHolder.getTeacherImage(), displayOptions,
							imageLoadingListener);

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {

				try {
					childViewHolder.getTeacherImage().setImageResource(
							R.drawable.main_class_icon);
				} catch (Exception e) {

				}
			}
			// setExpanded runs before updateNewBadge so that a new badge can hide the open icon it
			// may have shown.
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
		 * These initializers run after the super constructor, which supplies view, the row
		 * inflated in the constructor below.
		 */
		TextView titleView = (TextView) view.findViewById(R.id.course_listview_title);
		ImageView teacherImage = (ImageView) view.findViewById(R.id.teacher_img);
		ImageView openIcon = (ImageView) view.findViewById(R.id.main_class_open);
		ImageView newIcon = (ImageView) view.findViewById(R.id.main_class_new);
		ImageView downloadButton = (ImageView) view.findViewById(R.id.downButton);
		View arrowView = view.findViewById(R.id.arrow);
		ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		TextView progressText = (TextView) view.findViewById(R.id.tv_progress);
		View progressBarContainer = view.findViewById(R.id.bar_container);

		public ChildViewHolder() {
			super(View.inflate(context, R.layout.cware_item, null));
		}

		/**
		 * The arrow stays visible in both cases; only the open icon is hidden when the course is
		 * open.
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
				newIcon.setVisibility(View.GONE);
				if (StringUtils.isNotEmpty(buyTime) && !buyTime.equalsIgnoreCase("null")) {
					Date buy = DateUtils.parseDate(buyTime);
					// Day counts since the epoch are subtracted, so a purchase 29 days ago gives
					// 29 and shows the badge, while 30 hides it.
					long days = new Date().getTime() / 1000 / 3600 / 24
							- buy.getTime() / 1000 / 3600 / 24;
					shown = days < 30;
				}
				if (shown) {
					openIcon.setVisibility(View.GONE);
					arrowView.setVisibility(View.VISIBLE);
					teacherNameView.setTextColor(Color.BLACK);
					newIcon.setVisibility(View.VISIBLE);
				} else {
					newIcon.setVisibility(View.GONE);

				}
			} catch (Exception e) {
				// A bad or null purchase time is logged here, and the badge stays hidden because
				// it was hidden at the start.
				Logger2.error(logTag, e.toString());
			}
		}

		public ImageView getTeacherImage() {
			return teacherImage;
		}
	}

	/**
	 * Set through setChildClickListener; while it is null, download taps do nothing.
	 */
	protected ChildClickListener childClickListener;
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}


	/**
	 * Options are built once per adapter: the default icon covers loading, an empty URI and
	 * failure, and results are cached in memory and on disk.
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
		imageLoadingListener = new FadeInDisplayListener();
	}

	public static class FadeInDisplayListener
			extends
			com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener {

		/**
		 * Static and separate from the course list adapter's list; it keeps one entry per distinct
		 * URI so that only the first load of that URI fades in.
		 */
		static final List<String> displayedImageUris = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
					  Bitmap loadedBitmap) {
			if (loadedBitmap != null) {
				ImageView imageView = (ImageView) view;
				// Later loads of a URI already recorded show without the 1000 ms fade, for example
				// when a recycled row reloads the same icon from cache.
				boolean firstDisplay = !displayedImageUris.contains(imageUri);
				if (firstDisplay) {
					com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer
							.animate(imageView, 1000);
					displayedImageUris.add(imageUri);
				}
			}
		}
	}

	public interface ChildClickListener{
		/**
		 * Receives the group position and the courseware bound when the row was last drawn.
		 */
		public void onChildClick(int groupPosition, CourseWare courseWare);
	}

	public void setChildClickListener(ChildClickListener childClickListener) {
		this.childClickListener = childClickListener;
	}
}
