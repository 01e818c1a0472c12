/*
 * Turns a ListView into a pull-down-to-refresh and pull-up-to-load list. While the finger moves,
 * onTouchEvent grows the header's visible height at the top or the footer's bottom margin at the
 * bottom, scaled by OFFSET_RADIO; on release past a threshold it sets refreshing or loadingMore
 * and calls the XListViewListener. A Scroller, stepped by computeScroll, then eases the header or
 * footer back, with scrollTarget choosing which. The caller ends each phase with finishRefresh or
 * finishLoadMore, which store the time under "updated_at" plus cacheKey in the shared preferences.
 * The list listens to its own scrolls and forwards them to the listener given to
 * setOnScrollListener.
 */
package com.obdera.frame.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.obdera.frame.extra.AppPreferences;
import com.obdera.medfy.phone.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class XListView extends ListView implements AbsListView.OnScrollListener {

	// footer bottom margin beyond which releasing triggers load more
	private static final int PULL_LOAD_MORE_DELTA = 50;

	// drag distance is divided by this factor
	private static final float OFFSET_RADIO = 1.8f;

	/**
	 * -1 marks no earlier touch; onTouchEvent takes the current raw Y when it sees -1, so a move
	 * right after a reset yields a delta of 0.
	 */
	private float lastTouchY = -1; // save event y
	/**
	 * Filled by onScroll; the last row counts as visible when getLastVisiblePosition equals this
	 * minus one, with header and footer rows counted as ListView counts them.
	 */
	private int totalItemCount; // to check if the list view is scroll to the bottom

	private Scroller scroller; // used for scroll back

	private OnScrollListener scrollListener; // user's scroll listener

	// the interface to trigger refresh and load more.
	private XListViewListener refreshListener;

	// header view content, use it to calculate the Header's height. And hide it
	// when disable pull refresh.
	private XListViewHeader header;

	private RelativeLayout headerContent;

	private TextView headerTime; // header's last refresh time 时间文本

	/**
	 * Stays 0 until the first global layout, so before then any visible header height is past the
	 * refresh threshold.
	 */
	private int headerContentHeight; // header's content height

	private XListViewFooter footer; // 底部

	private boolean pullLoadEnabled; // 是否可以上拉

	private boolean pullRefreshEnabled = true; // 是否可以下拉

	private boolean refreshing = false; // is refreashing.

	private boolean loadingMore; // are we loading more?

	/**
	 * Guards addFooterView so the footer is attached once, on the first setAdapter, which init
	 * triggers through initEmptyAdapter.
	 */
	private boolean footerAdded = false;

	// 0: scrolling the header back, 1: scrolling the footer back
	private int scrollTarget;

	private Long lastUpdateTime;

	/**
	 * Suffix of the preference key for the last update time; setRefreshListener replaces it.
	 */
	private String cacheKey = "-1";

	private SharedPreferences preferences;

	public TextView getUserTextView() {
		return header == null ? null : header.getUserInfoTextView();
	}

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Order matters: the header is added before the first setAdapter, which older ListView
	 * versions require, and the footer is only created here and attached when initEmptyAdapter
	 * runs last.
	 */
	private void init(Context context) {
		scroller = new Scroller(context, new DecelerateInterpolator());

		// 设置监听器
		super.setOnScrollListener(this);

		// 设置头部
		header = new XListViewHeader(context);
		headerContent = (RelativeLayout) header.findViewById(R.id.xlistview_header_content);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		addHeaderView(header);

		// 设置底部
		footer = new XListViewFooter(context);

		// 设置头部高度
		header.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			@SuppressWarnings("deprecation")
			public void onGlobalLayout() {
				// Records the content height once as the distance a release must exceed to
				// refresh; removing the listener keeps later layouts from changing it.
				headerContentHeight = headerContent.getHeight();
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});

		// Uses the app-wide preference store, so the update-time keys sit beside the other
		// settings.
		preferences = AppPreferences.getInstance().prefs;
		initEmptyAdapter();
	}

	/**
	 * 初始化空的适配器
	 */
	protected void initEmptyAdapter() {
		// Zero rows, so getView is never asked for a view; the adapter exists so that setAdapter
		// runs and the footer is attached.
		setAdapter(new BaseAdapter() {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getCount() {
				return 0;
			}
		});
	}

	/**
	 * 将小部件添加到布局中
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		if (!footerAdded) {
			footerAdded = true;
			addFooterView(footer);
		}
		super.setAdapter(adapter);
	}

	/**
	 * 设置刷新时间
	 */
	@SuppressLint("SimpleDateFormat")
	private void updateRefreshTime() {
		// 获取上次刷新时间
		lastUpdateTime = preferences.getLong("updated_at" + cacheKey, -1L);
		String timeStr;
		// -1 is the default when nothing was stored for this cacheKey.
		if (lastUpdateTime == -1L) {
			timeStr = getResources().getString(R.string.xlistview_not_updated_yet);
		} else {
			Date date = new Date(lastUpdateTime);
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			timeStr = df.format(date);
		}
		headerTime.setText(timeStr);
	}

	/**
	 * enable or disable pull down refresh feature.
	 */
	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnabled = enable;
		if (!pullRefreshEnabled) {
			// INVISIBLE hides the header content, but dragging still changes the header height;
			// only the state changes and the refresh trigger are skipped.
			headerContent.setVisibility(View.INVISIBLE);
		} else {
			headerContent.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * enable or disable pull up load more feature.
	 */
	public void setPullLoadEnable(boolean enable) {
		pullLoadEnabled = enable;
		if (!pullLoadEnabled) {
			footer.hide();
			footer.setOnClickListener(null);
		} else {
			// Enabling clears a pending load, puts the footer in state 0 and lets a tap on the
			// footer start a load as a pull would.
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
	 * stop refresh, reset header view.
	 */
	public void finishRefresh() {
		// Acts only while refreshing, so extra calls neither animate nor rewrite the stored time.
		if (refreshing) {
			refreshing = false;
			resetHeaderHeight();
			preferences.edit().putLong("updated_at" + cacheKey, System.currentTimeMillis()).commit();
		}
	}

	/**
	 * stop load more, reset footer view.
	 */
	public void finishLoadMore() {
		if (loadingMore) {
			loadingMore = false;
			footer.setState(0);
		}

		// The time is stored even when no load was in progress.
		preferences.edit().putLong("updated_at" + cacheKey, System.currentTimeMillis()).commit();
	}

	/**
	 * set last refresh time
	 */
	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	private void notifyScrollListener() {
		if (scrollListener instanceof XListViewScrollListener) {
			XListViewScrollListener sscrollListener = (XListViewScrollListener) scrollListener;
			sscrollListener.onScrollNotified(this);
		}
	}

	private void updateHeaderHeight(float delta) {
		// Adds delta, so a negative delta shrinks the header: a 36 px downward move gives delta 20
		// and 20 px more header.
		header.setVisiableHeight(((int) delta) + header.getVisiableHeight());
		// The state changes only while refresh is enabled and idle: state 1 once the visible
		// height exceeds the content height, else 0, and the time label is re-read on each such
		// move.
		if (pullRefreshEnabled && !refreshing) { // update only when pull
			// refresh is enabled.
			// and not refreshing.
			if (header.getVisiableHeight() > headerContentHeight) {
				header.setState(1);
			} else {
				header.setState(0);
			}
			updateRefreshTime();
		}
		// Keeps the first row selected so the list stays at the top while the header changes.
		setSelection(0);
	}

	/**
	 * reset header view's height.
	 */
	private void resetHeaderHeight() {
		int height = header.getVisiableHeight();
		// Nothing to do at height 0. While refreshing, only a header taller than its content
		// shrinks, stopping at the content height; otherwise it collapses to 0. Example:
		// refreshing, height 300, content 120 scrolls -180 to 120 over 400 ms; not refreshing,
		// height 80 scrolls -80 to 0.
		if (height != 0 && (!refreshing || height > headerContentHeight)) {
			int finalHeight = 0;
			if (refreshing && height > headerContentHeight) {
				finalHeight = headerContentHeight;
			}
			scrollTarget = 0;
			scroller.startScroll(0, height, 0, finalHeight - height, 400);

			invalidate();
		}

	}

	private void updateFooterMargin(float delta) {
		// Example: margin 40 plus delta 15 is 55, above PULL_LOAD_MORE_DELTA of 50, so state 1;
		// while loading, the margin still moves but the state is left alone.
		int bottomMargin = footer.getBottomMargin() + (int) delta;
		if (pullLoadEnabled && !loadingMore) {
			if (bottomMargin > PULL_LOAD_MORE_DELTA) {
				footer.setState(1);
			} else {
				footer.setState(0);
			}
		}
		footer.setBottomMargin(bottomMargin);
	}

	private void resetFooterHeight() {
		int bottomMargin = footer.getBottomMargin();
		// Only a footer pulled above margin 0 is animated back to 0, over 400 ms.
		if (bottomMargin > 0) {
			scrollTarget = 1;
			scroller.startScroll(0, bottomMargin, 0, -bottomMargin, 400);
			invalidate();
		}
	}

	private void startLoadMore() {
		// The flag is set before the listener runs, so a finishLoadMore called from onLoadMore
		// resets it.
		loadingMore = true;
		footer.setState(2);
		if (refreshListener != null) {
			refreshListener.onLoadMore();
		}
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
			// Positive when the finger moves down; divided by OFFSET_RADIO, a 90 px move becomes
			// 50 px.
			final float deltaY = event.getRawY() - lastTouchY;
			lastTouchY = event.getRawY();
			// The top case wins: at the first row the header opens on a downward drag, or follows
			// any drag once open; only otherwise can the last row move the footer, with the sign
			// flipped so an upward drag grows it.
			if (getFirstVisiblePosition() == 0 && (header.getVisiableHeight() > 0 || deltaY > 0)) {
				updateHeaderHeight(deltaY / OFFSET_RADIO);
				notifyScrollListener();
			} else if (getLastVisiblePosition() == totalItemCount - 1 && (footer.getBottomMargin() > 0 || deltaY < 0)) {
				// last item, already pulled up or want to pull up.
				updateFooterMargin(-deltaY / OFFSET_RADIO);
			}
			break;
		// Every action other than down and move, including up and cancel, ends the drag.
		default:
			lastTouchY = -1; // reset
			if (getFirstVisiblePosition() == 0) {
				// invoke refresh
				if (pullRefreshEnabled && header.getVisiableHeight() > headerContentHeight) {
					// A release past the content height starts a refresh; resetHeaderHeight then
					// settles the header at the content height instead of 0.
					refreshing = true;
					header.setState(2);
					if (refreshListener != null) {
						refreshListener.onRefresh();
					}
				}
				resetHeaderHeight();
			} else if (getLastVisiblePosition() == totalItemCount - 1) {
				// invoke load more.
				if (pullLoadEnabled && footer.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
					startLoadMore();
				}
				resetFooterHeight();
			}
			break;
		}
		// Events always reach ListView too, so normal scrolling and clicks keep working.
		return super.onTouchEvent(event);
	}

	/**
	 * 手动刷新数据
	 */
	public void startRefresh() {
		// Does not call onRefresh; the caller loads data itself and ends with completeRefresh. The
		// header is shown only when refresh is enabled and idle, but the refreshing flag and state
		// 2 are set either way.
		if (pullRefreshEnabled && !refreshing) {
			header.show();
		}
		updateRefreshTime();
		setSelection(0);
		refreshing = true;
		header.setState(2);
		resetHeaderHeight();
	}

	/**
	 * 完成刷新
	 */
	public void completeRefresh() {
		finishRefresh();
	}

	@Override
	public void computeScroll() {
		// Called while drawing; each frame applies the scroller's current Y to the header height
		// or footer margin chosen by scrollTarget, then posts another invalidate until the scroll
		// ends.
		if (scroller.computeScrollOffset()) {
			if (scrollTarget == 0) {
				header.setVisiableHeight(scroller.getCurrY());
			} else {
				footer.setBottomMargin(scroller.getCurrY());
			}
			postInvalidate();
			notifyScrollListener();
		}
		super.computeScroll();
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		// Stores the caller's listener instead of replacing the list's own, which init registered
		// through super and which forwards both callbacks here.
		scrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// send to user's listener
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		this.totalItemCount = totalItemCount;
		// send to user's listener
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	/**
	 * 设置刷新监听器
	 */
	public void setRefreshListener(XListViewListener refreshListener, String... strKeys) {
		this.refreshListener = refreshListener;
		// Keys are appended to "-1": keys "news" and "7" give "-1news7", stored as
		// "updated_at-1news7"; no keys leave "-1".
		String tempCacheKey = "-1";
		if (strKeys != null && strKeys.length > 0) {
			for (String strKey : strKeys) {
				tempCacheKey += strKey;
			}
		}
		cacheKey = tempCacheKey;
	}

	/**
	 * 设置刷新监听器
	 */
	public void setRefreshListener(XListViewListener refreshListener, int intKey) {
		this.refreshListener = refreshListener;
		// The int is used alone, without the "-1" prefix: 5 gives "5", while -1 gives the same key
		// as the default.
		String tempCacheKey = "" + intKey;
		cacheKey = tempCacheKey;
	}

	/**
	 * 获取刷新状态
	 */
	public boolean getRefreshState() {
		return refreshing;
	}

	/**
	 * you can listen ListView.OnScrollListener or this one. it will invoke
	 * onScrollNotified when header/footer scroll back.
	 */
	public interface XListViewScrollListener extends OnScrollListener {
		public void onScrollNotified(View view);
	}

	/**
	 * implements this interface to get refresh/load more event.
	 */
	public interface XListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}

	public XListViewFooter getFootView() {
		return footer;
	}

	public void setFootText(String str) {
		footer.setFootText(str);
	}

	public void setFootViewText(String str) {
		footer.setFootViewText(str);
	}
}
