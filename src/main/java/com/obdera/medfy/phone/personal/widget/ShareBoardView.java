/*
 * Bottom popup share board. showShare builds a fixed ShareContent and passes it to showPopup,
 * which wraps a new board in a full-width PopupWindow at the bottom of the activity. Tapping a
 * grid cell opens a ShareDialog previewing the content; its confirm button dismisses the dialog,
 * sends the content through the WeChat or QQ helper chosen by grid position, then closes the
 * popup. The transparent area and the title both dismiss the popup. App ids and share settings
 * come from ConfigManager properties.
 */
package com.obdera.medfy.phone.personal.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.frame.extra.ConfigManager;
import com.obdera.frame.share.QQShareHelper;
import com.obdera.frame.share.WeChatShareHelper;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.personal.adapter.ShareAdapter;
import com.obdera.medfy.phone.single.bean.ShareContent;

import java.util.ArrayList;

public class ShareBoardView extends RelativeLayout {

	/**
	 * Read once when the class is initialized; later changes to the config are not seen.
	 */
	private static final String wxAppId = ConfigManager.getInstance().getConfig()
			.getProperty("wxappid");

	private static final String qqAppId = ConfigManager.getInstance().getConfig()
			.getProperty("qqappid");

	/**
	 * Static, so each new board overwrites these; showPopup relies on them referring to the board
	 * it has just created.
	 */
	private static TextView titleView;

	private static RelativeLayout transparentArea;

	private GridView gridView;

	public ShareBoardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public ShareBoardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public ShareBoardView(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		// Inflates with this as the root, attaching the layout's views directly to the board, so
		// topView is the board itself.
		View topView = View.inflate(getContext(), R.layout.widget_board_share,
				this);
		gridView = (GridView) topView.findViewById(R.id.grid);
		titleView = (TextView) topView.findViewById(R.id.share_title);
		transparentArea = (RelativeLayout) topView.findViewById(R.id.trans);
		gridView.setAdapter(new ShareAdapter(getContext()));
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		gridView.setOnItemClickListener(listener);
	}

	public static void showShare(final Activity activity) {
		ShareContent content = new ShareContent();
		content.setTitle("示例课堂");
		content.setContent("软件集成了听课、下载等功能和服务，突破学习环境、地点限制，让您可以在移动设备上随时随地学习相关课程，方便、快捷的手机应用软件。http://m.app.example/course/app.shtml");
		content.setUrl(ConfigManager.getInstance().getConfig().getProperty("SHARE_WEB_SITE"));
		showPopup(activity, content);
	}

	public static void showPopup(final Activity activity,
			final ShareContent content) {

		final PopupWindow popupWindow = new PopupWindow(activity);
		// Being focusable and outside-touchable with a background drawable lets taps outside the
		// popup and the back key dismiss it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));

		ShareBoardView shareBoardView = new ShareBoardView(activity);
		shareBoardView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				ShareDialog dialog = new ShareDialog(activity);
				// show() runs onCreate, which creates the content view; getContentView returns
				// null before that, so this order is required.
				dialog.show();
				ShareDialog.ShareDialogView contentView = dialog.getContentView();
				contentView.titleText.setText(content.getTitle());
				contentView.contentText.setText(content.getContent());
				contentView.confirmButton.setText("确定");
				dialog.setConfirmListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Grid positions map as follows: 0 and 3 go to the WeChat helper with 0 or
						// 1 as its first argument, 1 to a Qzone link share, and 2 to a QQ news
						// share with one image URL; any other position only closes the popup.
						switch (position) {
						case 0:
							WeChatShareHelper friendHelper = new WeChatShareHelper(
									activity, wxAppId);
							friendHelper.shareWebpage(0, content.getTitle(),
									content.getContent(), content.getUrl(),
									R.drawable.ic_launcher);
							break;
						case 3:
							WeChatShareHelper timelineHelper = new WeChatShareHelper(
									activity, wxAppId);
							timelineHelper.shareWebpage(1, content.getTitle(),
									content.getContent(), content.getUrl(),
									R.drawable.ic_launcher);
							break;
						case 1:
							QQShareHelper spaceHelper = new QQShareHelper(
									activity, qqAppId);
							String imgUrl = ConfigManager.getInstance().getConfig().getProperty("APP_SHARE_IMAGE_URL");
							spaceHelper.shareToQzoneLink(content.getTitle(),
									content.getUrl(), content.getContent(), imgUrl,
									ConfigManager.getInstance().getConfig()
											.getProperty("APP_NAME"), null);
							break;
						case 2:
							QQShareHelper qqFriendHelper = new QQShareHelper(
									activity, qqAppId);
							String newsImgUrl = ConfigManager.getInstance().getConfig().getProperty("APP_SHARE_IMAGE_URL");
							ArrayList<String> list = new ArrayList<String>();
							list.add(newsImgUrl);
							qqFriendHelper.shareNews(content.getTitle(),
									content.getContent(), content.getUrl(), list,
									null);
							break;
						}
						popupWindow.dismiss();
					}
				});
			}
		});

		// These listeners land on the static views set by the constructor call above.
		transparentArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		titleView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		popupWindow.setContentView(shareBoardView);
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Anchored to the decor view, so it shows over the whole window at the bottom edge.
		popupWindow.showAtLocation(activity.getWindow().getDecorView(),
				Gravity.BOTTOM, 0, 0);
	}
}
