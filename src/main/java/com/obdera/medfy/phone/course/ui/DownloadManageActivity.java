/*
 * Lists the user's downloaded courseware grouped by subject and sends taps on to detail screens,
 * the player, the downloading queue or import activation. The base class's init hooks set up views
 * and listeners, while onResume calls showDownloads every time the screen returns, so the
 * in-progress count and the list are rebuilt from the local database. There are two child-click
 * paths: the adapter's own callback opens DownloadEndActivity, and the list's childClickListener
 * calls playCware, which checks download state and network before launchPlayer opens
 * PlayController. The subjectGroups field is shared by the reload and both click paths.
 */
package com.obdera.medfy.phone.course.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.classroom.cwarepackage.util.CwareImportChecker;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.utils.DeviceUtils2;
import com.obdera.frame.utils.NetworkUtils;
import com.obdera.frame.utils.ViewUtils;
import com.obdera.frame.widget.EListView;
import com.obdera.frame.widget.ToastUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;
import com.obdera.medfy.phone.app.ui.widget.LoadErrLayout;
import com.obdera.medfy.phone.app.util.DialogHelper;
import com.obdera.medfy.phone.course.activate.ActivationActivity;
import com.obdera.medfy.phone.course.adapter.SubjectCwareListAdapter;
import com.obdera.medfy.phone.course.db.CourseDataManager;
import com.obdera.medfy.phone.course.db.PlaylistHelper;
import com.obdera.medfy.phone.course.entity.CourseWare;
import com.obdera.medfy.phone.course.entity.CwareDownloadItem;
import com.obdera.medfy.phone.course.entity.CwareVideo;
import com.obdera.medfy.phone.course.entity.SubjectGroup;
import com.obdera.medfy.phone.course.player.PlayController;
import com.obdera.medfy.phone.login.LoginActivity;
import com.obdera.medfy.phone.personal.ui.SettingPlayActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载管理
 *
 */
public class DownloadManageActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView titleView;
	private TextView leftButton;
	private TextView rightButton;
	private LoadErrLayout loadErrLayout;
	private TextView downloadingText;
	private EListView expandableList;
	private List<SubjectGroup> subjectGroups;
	private SubjectCwareListAdapter cwareAdapter;
	private ArrayList<CwareDownloadItem> cwareItems;
	private CourseWare selectedCware;

	@Override
	protected void initContentView() {
		setContentView(R.layout.download_manage_layout);
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initViews() {
		titleView = (TextView) findViewById(R.id.bar_title);
		leftButton = (TextView) findViewById(R.id.bar_left);
		rightButton = (TextView) findViewById(R.id.bar_right);
		ViewUtils.expandTouchArea(leftButton, 80, 80, 80, 80);

		// The right button is taken out of its original parent and put into a new RelativeLayout
		// that fills the width, is pinned right and is vertically centred, so the button sits at
		// the right edge of the bar. The cast requires the original parent to be a RelativeLayout.
		RelativeLayout rightWrapper = (RelativeLayout) rightButton.getParent();
		rightWrapper.removeView(rightButton);
		RelativeLayout layout = new RelativeLayout(activity);
		RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rparams.addRule(RelativeLayout.CENTER_VERTICAL);
		rparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layout.setLayoutParams(rparams);
		layout.addView(rightButton);
		rightWrapper.addView(layout);
		ViewUtils.expandTouchArea(rightButton, 80, 80, 80, 80);
		loadErrLayout = (LoadErrLayout) findViewById(R.id.load_err);
		downloadingText = (TextView) findViewById(R.id.downloading);
		expandableList = (EListView) findViewById(R.id.subjectListView);
		// Pull-to-refresh and load-more are both off, so the list only changes when onResume calls
		// showDownloads.
		expandableList.setPullLoadEnable(false);
		expandableList.setPullRefreshEnable(false);

		titleView.setText("我的下载");
		rightButton.setText("导入");
		rightButton.setVisibility(View.GONE);
	}

	@Override
	protected void initListeners() {
		rightButton.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		downloadingText.setOnClickListener(this);
		expandableList.setOnGroupClickListener(groupClickListener);
		expandableList.setOnChildClickListener(childClickListener);
	}

	@Override
	protected void initEvents() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume brings the count and groups up to date after returning from
		// the downloading, import or player screens.
		showDownloads();
	}

	/**
	 * Rebuilds the screen from the local database. It counts videos for the user id and device id,
	 * then binds the subject groups to a fresh adapter, or shows the empty message when there are
	 * none.
	 */
	private void showDownloads() {
		String mac = DeviceUtils2.getDeviceId(activity);

		cwareItems = CourseDataManager.getDownloadedItems(PageExtra.getUid(),
				mac);

		// Each item's video list is summed. For example, two items with 3 and 2 videos give the
		// label count 5.
		int totalCnt = 0;
		for (int i = 0; i < cwareItems.size(); i++) {
			totalCnt += cwareItems.get(i).getVideos().size();
		}
		downloadingText.setText("正在下载（" + totalCnt + "）");
		// Groups are read by user id only, unlike the count above, which also uses the device id.
		subjectGroups = CourseDataManager.getSubjectGroups(PageExtra.getUid());
		if (subjectGroups != null && subjectGroups.size() > 0) {

			loadErrLayout.setErrVisible(false);
			// A new adapter is built on each resume. Group 0 is expanded so the first subject
			// shows its courseware at once, and the non-empty check above guarantees that index 0
			// exists.
			cwareAdapter = new SubjectCwareListAdapter(activity);
			cwareAdapter.setGroups(subjectGroups);
			expandableList.setAdapter(cwareAdapter);
			expandableList.expandGroup(0);
			cwareAdapter.setChildClickListener(new SubjectCwareListAdapter.ChildClickListener() {

				@Override
				public void onChildClick(int groupPosition, CourseWare cware) {
					selectedCware = cware;
					// Only courseware whose mobileOpen equals "1" opens its detail screen; any
					// other value shows the mobile-closed toast.
					if (selectedCware.getMobileOpen().equals("1")) {
						Intent intent = new Intent(activity,
								DownloadEndActivity.class);
						intent.putExtra("classTitle",
								selectedCware.getCwareName());
						intent.putExtra("cwareID", selectedCware.getCwareId());
						intent.putExtra("cwareurl",
								selectedCware.getCwareUrl());
						intent.putExtra("cwid", selectedCware.getCwId());
						// The subject id is taken from the group at the tapped position, not from
						// PageExtra.
						intent.putExtra("subjectID",
								subjectGroups.get(groupPosition).getSubjectId());
						activity.startActivity(intent);
					} else {
						ToastUtils.showCenteredLong(activity,
								R.string.course_mobile_open_off);
					}
				}
			});
		} else {

			// Any adapter left from an earlier resume is emptied so old rows don't remain under
			// the error layout. Retry is hidden because there is nothing to fetch again.
			if (cwareAdapter != null) {
				cwareAdapter.setGroups(new ArrayList<SubjectGroup>());
				cwareAdapter.notifyDataSetChanged();
			}
			loadErrLayout.setErrVisible(true);
			loadErrLayout.setRetryVisible(false);
			loadErrLayout.setErrText("您还没有已下载课程，请到“我的课程”中下载");
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.downloading:
			startActivity(new Intent(activity, DownloadingActivity.class));
			break;
		case R.id.bar_left:
			finish();
			break;
		case R.id.bar_right:
			// Import requires login. A guest gets the trial-unavailable dialog, and its confirm
			// button opens LoginActivity.
			if (PageExtra.isLogin()) {
				// The activation screen opens only when canImport, called with true, returns true;
				// otherwise this click does nothing more.
				boolean isActive = CwareImportChecker.canImport(activity, Boolean.valueOf(true));
				if (isActive) {
					startActivity(new Intent(activity, ActivationActivity.class));
				}
			} else {
				// 提示登录

				DialogHelper.showTrialUnavailableDialog(activity,
						new DialogHelper.ConfirmCallback() {
							@Override
							public void onConfirm() {
								Intent intent = new Intent(activity,
										LoginActivity.class);
								startActivity(intent);
							}
						});
			}

			break;
		default:
			break;
		}
	}

	/**
	 * 
	 * 启动播放器
	 * 
	 */
	private boolean playCware(CourseWare cware) {
		// Loads the playlist for this courseware and the current subject, then chooses how to
		// play. A downloaded video plays at once; otherwise online play needs a network, and on
		// mobile data it shows either a confirm dialog or, when the play-check preference is set,
		// the wifi-only dialog. It returns true whenever the list is non-empty, even when playback
		// waits on a dialog or is refused, and false for null or empty.
		String uid = PageExtra.getUid();
		String mac = DeviceUtils2.getDeviceId(activity);
		// Final copies let the confirm button's anonymous listener use the courseware and the
		// video list.
		final CourseWare c = cware;
		final ArrayList<CwareVideo> videos = PlaylistHelper.loadVideos(
				cware.getCwareId(), mac, uid, PageExtra.getSubjectId());

		if ((videos != null) && (videos.size() > 0)) {
			// Download state is judged from the video at index 1, the second entry, which is the
			// same start index launchPlayer passes to the player.
			int index = 1;
			CwareVideo video = videos.get(index);
			if (CourseDataManager.isVideoDownloaded(cware.getCwareId(),
					video.getVideoId())) {
				launchPlayer(cware, videos);
			} else {
				// 未下载时在线播放，非wifi环境需确认
				if (NetworkUtils.isNetworkConnected(activity)) {
					if (NetworkUtils.isWifi(activity)) {
						launchPlayer(cware, videos);
					} else {
						// A set play-check preference means wifi-only play, so the user is pointed
						// to the play settings instead of being asked to confirm mobile data.
						if (!MedfyPreferences.getInstance().isPlayCheck()) {
							final CourseDialog dialog = new CourseDialog(
									activity);
							dialog.show();
							CourseDialog.ContentLayout contentView = dialog.getContentView();
							contentView.titleView.setText("请确认");
							contentView.messageView
									.setText("您将使用流量进行听课，运营商可能会收取您的流量费用，请确认是否继续");
							contentView.cancelButton.setText("取消");
							contentView.confirmButton.setText("继续用流量听课");
							contentView.cancelButton
									.setOnClickListener(new android.view.View.OnClickListener() {

										@Override
										public void onClick(View v) {
											dialog.cancel();
										}
									});
							contentView.confirmButton
									.setOnClickListener(new android.view.View.OnClickListener() {

										@Override
										public void onClick(View v) {
											dialog.cancel();
											launchPlayer(c, videos);
										}
									});
						} else {
							showWifiOnlyDialog();
						}
					}
				} else {
					ToastUtils.showCenteredLong(activity,
							R.string.global_no_internet);
				}
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Packs into PlayController's extras the courseware ids, url and name, the subject id from
	 * PageExtra, start index 1 and the whole video list as a Serializable.
	 */
	private void launchPlayer(CourseWare cware, ArrayList<CwareVideo> videos) {
		String cname = "";
		if (cware.getCwareName() != null) {
			cname = cware.getCwareName();
		} else {
			cname = cware.getCwareName();
		}
		Intent intent = new Intent(activity, PlayController.class);
		Bundle bundle = new Bundle();
		bundle.putInt("index", 1);
		bundle.putString("cwID", cware.getCwId());
		bundle.putString("cwareID", cware.getCwareId());
		bundle.putString("cwareUrl", cware.getCwareUrl());
		bundle.putString("cName", cname);
		bundle.putString("subjectID", PageExtra.getSubjectId());
		bundle.putSerializable("videos", videos);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Only the confirm button gets a listener here; it closes the dialog and opens the play
	 * settings screen.
	 */
	private void showWifiOnlyDialog() {
		final CourseDialog dialog = new CourseDialog(activity);
		dialog.show();
		CourseDialog.ContentLayout contentView = dialog.getContentView();
		contentView.titleView.setText("请确认");
		contentView.messageView.setText("系统设置了仅在wifi环境下听课，如需使用流量听课，请到“我的”-“设置”-“播放设置”中进行调整。");
		contentView.cancelButton.setText("取消");
		contentView.confirmButton.setText("立刻去设置");
		contentView.confirmButton
				.setOnClickListener(new android.view.View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.cancel();
						Intent newIntent = new Intent(activity,
								SettingPlayActivity.class);
						startActivity(newIntent);
					}
				});
	}

	private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {

			// Returning false leaves group taps to the list itself, so groups still expand and
			// collapse.
			return false;
		}

	};

	private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			// Any exception from the group or courseware lookup or from playCware is printed and
			// swallowed, so a tap does not crash the screen.
			try {
				if (subjectGroups != null && subjectGroups.isEmpty() == false) {
					CourseWare cware = subjectGroups.get(groupPosition)
							.getCwares().get(childPosition);
					playCware(cware);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Returning true marks every child tap as handled, whether or not playback started.
			return true;
		}
	};

	@Override
	protected void releaseResources() {

	}

}
