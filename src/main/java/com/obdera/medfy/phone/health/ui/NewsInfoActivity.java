/*
 * Shows one news article passed in through the Intent extra "news": its title, its HTML body and
 * its update time. Opening the article sends a signed request for the share count and download
 * link, and the result fills the share-count label. Tapping the title bar asks the server to count
 * one more share and opens the share popup. The action button opens PostActivity to ask a question
 * in the forum with id forumId. Back closes the popup first, if it is showing, before it closes
 * the page.
 */
package com.obdera.medfy.phone.health.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.SignUtils;
import com.obdera.frame.utils.DateUtils;
import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.faq.config.SiteIds;
import com.obdera.medfy.phone.faq.ui.PostActivity;
import com.obdera.medfy.phone.faq.view.SharePopupWindow;
import com.obdera.medfy.phone.health.entity.News;
import com.obdera.medfy.phone.utils.AppConfig;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新闻详细内容页面
 */

public class NewsInfoActivity extends BaseActivity {

	private TextView askView;

	private TextView shareView;

	private News news;

	String newsId;

	private TextView titleView, contentView, updateTimeView,shareNumView;

	private String titleText,content,updateTime;

	private Button backButton;

	private SharePopupWindow sharePopup;

	/**
	 * The forum id sent to PostActivity when the user taps the question button.
	 */
	public static final String forumId = SiteIds.moduleId;

	/**
	 * Filled from the "downurl" field of the share-count response.
	 */
	String downloadUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// showNews needs the fields set by loadNews, so it must run after it.
		loadNews();
		showNews();
	}

	/***
	 * 读取传入的新闻并请求分享数量
	 */
	private void loadNews() {
		// If the extra is missing, no request is sent and the title, content and update time
		// fields stay null when showNews runs.
		news = (News) getIntent().getSerializableExtra("news");
		if (news != null) {
			titleText = news.getTitle();
			content = news.getContent();
			updateTime = news.getUpdatetime();
			newsId = news.getId();

            // requestShareInfo signs with newsId, so newsId must be assigned before this call.
            requestShareInfo();
		}
	}


	private void showNews() {
		contentView.setText(Html.fromHtml(content));
		titleView.setText(titleText);
		if(StringUtils.isNotEmpty(updateTime)){
			// The update time is shown only when it is present. It is parsed, formatted for
			// display by DateUtils, and then followed by 更新.
			updateTimeView.setText(DateUtils.formatDisplayTime(DateUtils.parseDate(updateTime))+"更新");
		}

	}


    //	监听返回按钮，覆写并消费事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key is consumed in both cases, so pressing back while the popup is open
			// only closes the popup. sharePopup must already exist, which initData makes sure of.
			if (sharePopup.isShowing()) {
				sharePopup.dismiss();
			} else {
				finish();
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	protected void initContentView() {
		setContentView(R.layout.nvren_news_item);
	}

	@Override
	protected void initData() {

		sharePopup = new SharePopupWindow(this, null);
	}

	@Override
	protected void releaseResources() {

	}

	@Override
	protected void initViews() {
		titleView = (TextView) findViewById(R.id.news_item_title);
		contentView = (TextView) findViewById(R.id.news_item_content);
		updateTimeView = (TextView) findViewById(R.id.updateTime);
		shareNumView = (TextView)findViewById(R.id.shareNum);
		backButton = (Button) findViewById(R.id.backButton);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);

		askView = (TextView) findViewById(R.id.actionButton);
		askView.setVisibility(View.VISIBLE);
		askView.setOnClickListener(this);
		askView.setText("提问");

		shareView = (TextView)findViewById(R.id.titleTextView);
		shareView.setText("分享");
		shareView.setOnClickListener(this);



	}

	@Override
	protected void initListeners() {
	}

	@Override
	protected void initEvents() {
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.backButton:
			finish();
			break;

		case R.id.titleTextView:
			// 分享数量加一
            requestShareCount();
			View shareParentView = findViewById(R.id.news_item);
			sharePopup.showAtLocation(shareParentView, Gravity.NO_GRAVITY, 10, 10);
			break;

		case R.id.actionButton:
			// The forum title is sent empty; only the forum id picks where PostActivity posts.
			Intent intent = new Intent(this, PostActivity.class);
			intent.putExtra("forumid", forumId);
			intent.putExtra("forumtitle", "");
			startActivity(intent);
			break;
		}
	}


	/**分享数量++*/
	private void requestShareCount() {
		// 创建验证参数

		Map<String, String> shareMap = new HashMap<>();
		// The same time value goes into both the signature and the "time" parameter, so it is
		// formatted only once.
		String time = DateUtils.formatDate(new Date());
		// The signed string is newsId, then the timestamp, then the key. The same time must also
		// go out as "time".
		shareMap.put("pkey", SignUtils.sign(newsId + time + AppConfig.getTestInfoKey()));
		shareMap.put("time", time);
		shareMap.put("newsID", newsId);


		// The signed map is encoded into the query string of a GET request. No request body is
		// sent.
		String reqUrl = StringUtils.buildUrl(AppConfig.getServiceTimeBaseUrl()
				+ "/newApi/other/ws/newsNum.shtm", shareMap);
		JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET,
				reqUrl, null,
				new Response.Listener() {
					@Override
					public void onResponse(Object response) {
						handleResponse((JSONObject) response);
					}

					public void handleResponse(JSONObject response) {

						// The reply is only logged; nothing on screen depends on it.
						Log.e("bbb", response.toString());

					}


				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("aaa", error.toString());

			}
		}
		);
		BaseApplication.getInstance().addToRequestQueue(req, tag);

	}


	/**获取新闻的分享数量*/
	private void requestShareInfo() {
		// 创建验证参数

		Map<String, String> shareCountMap = new HashMap<>();
		String time = DateUtils.formatDate(new Date());
		// Signed the same way as requestShareCount: newsId, then time, then the key. This request
		// also sends platformSource.
		shareCountMap.put("pkey", SignUtils.sign(newsId + time + AppConfig.getTestInfoKey()));
		shareCountMap.put("time", time);
		shareCountMap.put("newsID", newsId);
		shareCountMap.put("platformSource", "2");

		String countReqUrl = StringUtils.buildUrl(AppConfig.getServiceTimeBaseUrl()
				+ "/newApi/other/ws/getNewsNum.shtm", shareCountMap);
		JsonObjectRequest countReq = new JsonObjectRequest(Request.Method.GET,
				countReqUrl, null,
				new Response.Listener() {
					@Override
					public void onResponse(Object response) {
						handleResponse((JSONObject) response);
                    }
                        private String shareTimes;

                        public void handleResponse (JSONObject response){

                        Log.e("获取分享的结果", response.toString());
                        try {
                            // The count and link are used only when "code" parses to 1. A missing
                            // key or a non-numeric code throws, the exception is caught, and the
                            // label keeps its previous text.
                            if(Integer.parseInt(response.getString("code"))==1){
                                shareTimes = response.getString("shareTimes");
                                downloadUrl = response.getString("downurl");

                                shareNumView.setText(shareTimes+"人分享过");
                            }

                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("aaa", error.toString());

			}
		}
		);
		BaseApplication.getInstance().addToRequestQueue(countReq, tag);

	}
	}
