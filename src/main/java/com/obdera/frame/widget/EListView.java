/*
 * Adds pull-to-refresh and pull-to-load-more to an ExpandableListView. onTouchEvent turns finger
 * movement into header height or footer bottom margin, switches their states among 0, 1 and 2, and
 * calls the listener on release. The caller ends each load with stopRefresh or stopLoadMore. The
 * last refresh time is saved in shared preferences under "updated_at" plus cacheKey and is shown
 * in the header while pulling.
 */
package com.obdera.frame.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.frame.extra.AppPreferences;
import com.obdera.medfy.phone.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * An expandable list with pull-down refresh and pull-up load more, on the header and footer of
 * XListView. The last refresh time is kept per key, as in XListView.
 */
public class EListView extends ExpandableListView {

	/**
	 * Footer margin in pixels beyond which releasing starts loading more.
	 */
	private static final int PULL_LOAD_MORE_DELTA = 50;
	/**
	 * Finger movement is divided by this, so a 90px drag changes the header or footer by 50px.
	 */
	private static final float OFFSET_RADIO = 1.8f;

	/**
	 * -1 means no drag is being tracked; it is reset whenever a gesture ends.
	 */
	private float lastTouchY = -1;
	private EListViewListener refreshListener;
	private XListViewHeader header;
	private RelativeLayout headerContent;
	private TextView headerTime;
	/**
	 * Measured once at first layout; while it is still 0, any pull counts as past the threshold.
	 */
	private int headerContentHeight;
	private XListViewFooter footer;
	private boolean footerAdded;
	private boolean pullRefreshEnabled = true;
	private boolean pullLoadEnabled;
	private boolean refreshing;
	private boolean loadingMore;
	private String cacheKey = "-1";
	private SharedPreferences preferences;

	public EListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new XListViewHeader(context);
		headerContent = (RelativeLayout) header.findViewById(R.id.xlistview_header_content);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		addHeaderView(header);
		footer = new XListViewFooter(context);
		header.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			@SuppressWarnings("deprecation")
			public void onGlobalLayout() {
				headerContentHeight = headerContent.getHeight();
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});
		preferences = AppPreferences.getInstance().prefs;
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		// The footer is added only on the first adapter, so repeated setAdapter calls do not add
		// it twice.
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footer);
		}
		super.setAdapter(adapter);
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnabled = enable;
		// INVISIBLE keeps the content's space, so the header still stretches when pulled but shows
		// nothing.
		headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnabled = enable;
		if (!enable) {
			footer.hide();
			footer.setOnClickListener(null);
		} else {
			loadingMore = false;
			footer.show();
			footer.setState(0);
			footer.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					startLoadMore();
				}
			});
		}
	}

	/**
	 * @param keys joined after "-1" into the key the last refresh time is kept under
	 */
	public void setRefreshListener(EListViewListener listener, String... keys) {
		this.refreshListener = listener;
		StringBuilder key = new StringBuilder("-1");
		for (String k : keys) {
			key.append(k);
		}
		// Keys "a" and "b" give "-1ab"; the int overload below stores the number alone, e.g. "5".
		cacheKey = key.toString();
	}

	public void setRefreshListener(EListViewListener listener, int key) {
		this.refreshListener = listener;
		cacheKey = "" + key;
	}

	/** Shows the refreshing header; the caller loads by itself. */
	public void startRefresh() {
		if (pullRefreshEnabled && !refreshing) {
			header.show();
		}
		updateRefreshTime();
		setSelection(0);
		// Sets refreshing without calling onRefresh; stopRefresh must follow to clear it.
		refreshing = true;
		header.setState(2);
	}

	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			// The time is saved only when a refresh was running, but the header collapses either
			// way.
			preferences.edit().putLong("updated_at" + cacheKey, System.currentTimeMillis()).commit();
		}
		header.setState(0);
		header.setVisiableHeight(0);
	}

	public void stopLoadMore() {
		if (loadingMore) {
			loadingMore = false;
			footer.setState(0);
		}
	}

	private void startLoadMore() {
		loadingMore = true;
		footer.setState(2);
		if (refreshListener != null) {
			refreshListener.onLoadMore();
		}
	}

	private void updateRefreshTime() {
		long time = preferences.getLong("updated_at" + cacheKey, -1L);
		headerTime.setText(time == -1L ? getResources().getString(R.string.xlistview_not_updated_yet)
				: new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time)));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (lastTouchY == -1) {
			lastTouchY = event.getRawY();
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastTouchY = event.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				float deltaY = event.getRawY() - lastTouchY;
				lastTouchY = event.getRawY();
				// At the top, an open header or a downward move grows the header: a 45px move down
				// adds 25px.
				if (getFirstVisiblePosition() == 0 && (header.getVisiableHeight() > 0 || deltaY > 0)) {
					header.setVisiableHeight((int) (deltaY / OFFSET_RADIO) + header.getVisiableHeight());
					if (pullRefreshEnabled && !refreshing) {
						// With a headerContentHeight of 120, a height of 130 switches to
						// release-to-refresh.
						header.setState(header.getVisiableHeight() > headerContentHeight ? 1 : 0);
						updateRefreshTime();
					}
					setSelection(0);
				} else if (getLastVisiblePosition() == getCount() - 1
						&& (footer.getBottomMargin() > 0 || deltaY < 0)) {
					// Upward moves have a negative delta, so negating it grows the margin;
					// setBottomMargin ignores a negative result.
					int margin = footer.getBottomMargin() + (int) (-deltaY / OFFSET_RADIO);
					if (pullLoadEnabled && !loadingMore) {
						footer.setState(margin > PULL_LOAD_MORE_DELTA ? 1 : 0);
					}
					footer.setBottomMargin(margin);
				}
				break;
			default:
				// Any other action, including UP and CANCEL, ends the gesture.
				lastTouchY = -1;
				if (getFirstVisiblePosition() == 0) {
					if (pullRefreshEnabled && !refreshing
							&& header.getVisiableHeight() > headerContentHeight) {
						refreshing = true;
						header.setState(2);
						if (refreshListener != null) {
							refreshListener.onRefresh();
						}
					}
					// While refreshing, the header stays at its pulled height until stopRefresh.
					if (!refreshing) {
						header.setVisiableHeight(0);
					}
				} else if (getLastVisiblePosition() == getCount() - 1) {
					if (pullLoadEnabled && !loadingMore && footer.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
						startLoadMore();
					}
					footer.setBottomMargin(0);
				}
				break;
		}
		return super.onTouchEvent(event);
	}

	/** Told when the list is pulled down (refresh) or up (load more). */
	public interface EListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
