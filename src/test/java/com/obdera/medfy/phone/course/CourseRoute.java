package com.obdera.medfy.phone.course;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TabHost;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import com.obdera.classroom.cdelplayer.paper.PaperForClass;
import com.obdera.classroom.cwarepackage.download.DownloadHelper;
import com.obdera.download.down.DownloadManager;
import com.obdera.frame.StandIn;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.ui.TabMainActivity;
import com.obdera.medfy.phone.app.ui.widget.holder.TabHolder;
import com.obdera.medfy.phone.course.entity.CwareVideo;
import com.obdera.medfy.phone.course.fragment.CourseFragment;
import com.obdera.medfy.phone.course.player.PlayController;
import com.obdera.medfy.phone.course.ui.AuditionMainActivity;
import com.obdera.medfy.phone.course.ui.VideoActivity;
import com.obdera.medfy.phone.personal.PersonalRoute;

/** The course area's route: a logged-in user who holds a subject opens the 课堂 tab's 我的课程 page. */
public final class CourseRoute {

	private CourseRoute() {
	}

	/** Registers and logs in as the login screen does; then, as only a test may, a "bought" row. */
	public static String buyer(String name, String subjectId) throws Exception {
		String uid = PersonalRoute.logIn(name, "secret1");
		if (subjectId != null) {
			PersonalRoute.buy(uid, subjectId);
		}
		return uid;
	}

	/** The 课堂 tab started from the intent TabMainActivity gives it. */
	public static FragmentActivity courseTab() throws Exception {
		TabHost host = Robolectric.buildActivity(TabMainActivity.class).setup().get().getTabHost();
		return PersonalRoute.start(shadowOf(shadowOf(host).getSpecByTag(TabHolder.tabTitles[0])).getContentAsIntent());
	}

	/** The 我的课程 page (CourseFragment) the tab's pager holds. */
	public static CourseFragment myCourses(FragmentActivity tab) throws Exception {
		CourseFragment[] found = new CourseFragment[1];
		StandIn.await(() -> {
			for (Fragment f : tab.getSupportFragmentManager().getFragments()) {
				if (f instanceof CourseFragment) {
					found[0] = (CourseFragment) f;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** 试听课程's free list of the first major (AuditionMainActivity's CourseFragment), loaded. */
	public static ExpandableListView trialList() throws Exception {
		AuditionMainActivity screen = PersonalRoute.start(new Intent(RuntimeEnvironment.getApplication(), AuditionMainActivity.class));
		ExpandableListView[] list = new ExpandableListView[1];
		StandIn.await(() -> {
			Fragment page = screen.getSupportFragmentManager().findFragmentById(R.id.container);
			list[0] = page == null || page.getView() == null ? null : page.getView().findViewById(R.id.subjectListView);
			return list[0] != null && list[0].getExpandableListAdapter() != null
					&& list[0].getExpandableListAdapter().getChildrenCount(0) > 0;
		});
		return list[0];
	}

	/** The player that a tap on the first subject's first cware opens (on wifi), its handout loaded. */
	public static PlayController player() throws Exception {
		onWifi();
		ExpandableListView list = myCourses(courseTab()).getView().findViewById(R.id.subjectListView);
		StandIn.await(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getChildrenCount(0) > 1);
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
		PlayController player = PersonalRoute.start(next(PlayController.class));
		PaperForClass paper = (PaperForClass) ((ViewGroup) player.findViewById(R.id.paperView)).getChildAt(0);
		StandIn.await(() -> {
			paper.showPaper();
			return paper.hasTimeList();
		});
		return player;
	}

	/** The chapter list (VideoActivity) that the download icon of the first subject's child-th cware opens, loaded. */
	public static VideoActivity cwareVideos(int child) throws Exception {
		return cwareVideos(myCourses(courseTab()).getView().findViewById(R.id.subjectListView), child);
	}

	/** The chapter list that the download icon of the first subject's child-th cware in a list opens, loaded. */
	public static VideoActivity cwareVideos(ExpandableListView list, int child) throws Exception {
		StandIn.await(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getChildrenCount(0) > child);
		list.getExpandableListAdapter().getChildView(0, child, false, null, list).findViewById(R.id.downButton).performClick();
		VideoActivity screen = PersonalRoute.start(next(VideoActivity.class));
		ListView videos = screen.findViewById(R.id.videoListView);
		StandIn.await(() -> videos.getAdapter() != null && firstVideo(videos) >= 0);
		return screen;
	}

	/** The position of the first video (not a chapter name) in a list, or -1. */
	public static int firstVideo(ListView videos) {
		for (int i = 0; i < videos.getAdapter().getCount(); i++) {
			if (videos.getAdapter().getItem(i) instanceof CwareVideo) {
				return i;
			}
		}
		return -1;
	}

	/** Waits for an activity of the given type to be started, skipping the others started before it. */
	public static Intent next(Class<? extends Activity> type) throws Exception {
		Intent[] found = new Intent[1];
		StandIn.await(() -> {
			Intent i;
			while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
					found[0] = i;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/** The phone is on wifi (Robolectric's default network is mobile data). */
	public static void onWifi() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/**
	 * Starts the first video's download from the chapter list of a bought subject's first cware
	 * after the server dropped its file.
	 */
	public static CwareVideo failedDownload(String user, String subjectId) throws Exception {
		CourseRoute.buyer(user, subjectId);
		CourseRoute.onWifi();
		ShadowStatFs.registerStats(DownloadHelper.getDownloadPath(RuntimeEnvironment.getApplication()), 100000, 90000, 90000);
		ListView videos = CourseRoute.cwareVideos(0).findViewById(R.id.videoListView);
		StandIn.settle();
		int first = CourseRoute.firstVideo(videos);
		CwareVideo video = (CwareVideo) videos.getAdapter().getItem(first);
		String gone = "/" + video.getVideoId();
		video.setVideoUrl(video.getVideoUrl().replace(gone, "/99999"));
		video.setAlternateVideoUrl(video.getAlternateVideoUrl().replace(gone, "/99999"));
		View row = videos.getAdapter().getView(first, null, videos);
		row.findViewById(R.id.progressLayout).performClick();
		StandIn.await(() -> DownloadManager.getInstance().getTasks().isEmpty() && video.getDownloadStatus() == 4);
		return video;
	}
}
