package com.obdera.classroom.cdelplayer.paper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.obdera.classroom.cdelplayer.PlayerPreferences;
import com.obdera.download.down.DownloadTask;
import com.obdera.frame.utils.DateUtils;
import com.obdera.frame.utils.NetworkUtils;
import com.obdera.medfy.phone.course.task.PaperDownloader;

import java.io.File;
import java.io.FileInputStream;
import java.util.Date;

/**
 * The handout of a video (paper.xml in its folder) with its time points (timepoint.xml). A
 * handout that isn't there yet is downloaded into the folder. The part playing is scrolled to
 * and marked; tapping a part tells the listener, so the player can go to its time.
 */
@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface", "ViewConstructor"})
public class PaperForClass extends WebView {

	/** Progress ticks since the part shown last changed (seconds on it). */
	public int unsyncedCount;

	private String cwareId;
	private String cwareUrl;
	private String videoId;
	private String dir;
	private String divID;
	private boolean loaded;
	private int fontSize;
	private BasePaperListener basePaperListener;
	private final Timelist timelist;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public PaperForClass(Context context) {
		super(context);
		timelist = Timelist.getInstance(context);
		getSettings().setJavaScriptEnabled(true);
		getSettings().setDefaultTextEncodingName("utf-8");
		addJavascriptInterface(new PaperBridge(), "paper");
		setFontSize(PlayerPreferences.getJiangyiTextSize());
		setIBackgroundColor(PlayerPreferences.getBackgroundColor());
	}

	/**
	 * @param dir the folder of the video's download; when empty the handout is kept in the app's
	 *            cache
	 */
	public void init(String cwareId, String cwareUrl, String videoId, String dir) {
		this.cwareId = cwareId;
		this.cwareUrl = cwareUrl;
		this.videoId = videoId;
		if (TextUtils.isEmpty(dir)) {
			dir = new File(getContext().getCacheDir(), "paper" + File.separator + cwareId
					+ File.separator + videoId).getPath();
		}
		this.dir = dir;
		this.divID = null;
		this.unsyncedCount = 0;
		this.loaded = false;
	}

	/** Loads the handout from its folder, or starts downloading it there. */
	public void loadPaper() {
		if (!loadFromFiles() && NetworkUtils.isConnected(getContext())) {
			new File(dir).mkdirs();
			new PaperDownloader(getContext(), cwareUrl, new DownloadTask(cwareId, videoId), dir);
		}
	}

	/** Shows the handout, reading it now if it was downloaded since loadPaper. */
	public void showPaper() {
		if (!loaded) {
			loadFromFiles();
		}
		setVisibility(VISIBLE);
	}

	private boolean loadFromFiles() {
		timelist.load(new File(dir, "timepoint.xml"));
		File paper = new File(dir, "paper.xml");
		if (!paper.isFile()) {
			return false;
		}
		try {
			FileInputStream in = new FileInputStream(paper);
			byte[] data = new byte[(int) paper.length()];
			int read = 0;
			while (read < data.length) {
				int n = in.read(data, read, data.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
			in.close();
			String html = new String(data, 0, read, "UTF-8") + SCRIPT;
			loadDataWithBaseURL("file://" + dir + "/", html, "text/html", "utf-8", null);
			loaded = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return loaded;
	}

	/** A tap reports the nearest part with an id; syncDiv scrolls to a part and marks it. */
	private static final String SCRIPT = "<script>"
			+ "document.addEventListener('click',function(e){var n=e.target;"
			+ "while(n&&!n.id){n=n.parentNode;}if(n&&n.id){paper.select(n.id);}});"
			+ "function syncDiv(id){var o=document.querySelector('.paper-now');"
			+ "if(o){o.style.backgroundColor='';o.className=o.className.replace(' paper-now','');}"
			+ "var n=document.getElementById(id);if(n){n.className+=' paper-now';"
			+ "n.style.backgroundColor='#fff3a0';n.scrollIntoView();}}"
			+ "</script>";

	private class PaperBridge {
		@JavascriptInterface
		public void select(final String divId) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (basePaperListener != null && timelist.getTime(divId) >= 0) {
						basePaperListener.onPaperSelected(divId);
					}
				}
			});
		}
	}

	public void setBasePaperListener(BasePaperListener listener) {
		this.basePaperListener = listener;
	}

	/** @return the font size in percent */
	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(int size) {
		this.fontSize = size;
		getSettings().setTextZoom(size);
	}

	public void setIBackgroundColor(String color) {
		try {
			setBackgroundColor(Color.parseColor(color));
		} catch (IllegalArgumentException e) {
			setBackgroundColor(Color.WHITE);
		}
	}

	public boolean hasTimeList() {
		return timelist.size() > 0;
	}

	public Timelist getTimelist() {
		return timelist;
	}

	/** @return the part shown now, or null */
	public String getDivID() {
		return divID;
	}

	/** Moves the handout to the part playing now. */
	public void syncPaper(String divId) {
		this.divID = divId;
		this.unsyncedCount = 0;
		if (loaded) {
			loadUrl("javascript:syncDiv('" + divId.replace("'", "") + "')");
		}
	}

	/**
	 * @param position the play position in seconds
	 * @return the time spent on the part shown (counted in progress ticks since it was shown),
	 * or null when no part is shown
	 */
	public StudyAction getStudyAction(int position, String uid, String logType) {
		if (divID == null) {
			return null;
		}
		StudyAction action = new StudyAction();
		action.cwareId = cwareId;
		action.videoId = videoId;
		action.userId = uid;
		action.jyId = divID;
		action.playPosition = String.valueOf(position);
		action.studyTime = DateUtils.format(new Date());
		action.duration = String.valueOf(unsyncedCount);
		unsyncedCount = 0;
		return action;
	}

	public void release() {
		basePaperListener = null;
		mainHandler.removeCallbacksAndMessages(null);
		destroy();
	}
}
