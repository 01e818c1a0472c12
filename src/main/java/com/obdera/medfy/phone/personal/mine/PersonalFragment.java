/*
 * Builds a scrolling "personal center" screen in code rather than from one layout file, and reacts
 * to taps on it. onCreateView stacks a header, a seven-row menu, a settings row and a logout row
 * inside one vertical LinearLayout wrapped by a ScrollView. A content observer on the push-history
 * provider posts messages to the handler, which shows or hides the red dot on the Q&A row. Logout
 * sends a server request when the network is available, clears the static user state, then opens
 * LoginActivity.
 */
package com.obdera.medfy.phone.personal.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.obdera.analysis.AnalysisAgent;
import com.obdera.download.down.DownloadService;
import com.obdera.frame.data.LoadCallback;
import com.obdera.frame.log.Logger2;
import com.obdera.frame.utils.NetworkUtils;
import com.obdera.frame.utils.ViewUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.request.DataType;
import com.obdera.medfy.phone.app.request.ItemLoader;
import com.obdera.medfy.phone.app.ui.ModelApplication;
import com.obdera.medfy.phone.app.ui.widget.ExitDialog;
import com.obdera.medfy.phone.app.util.MessageObserver;
import com.obdera.medfy.phone.app.util.MobclickListener;
import com.obdera.medfy.phone.course.fragment.CourseFragment;
import com.obdera.medfy.phone.course.ui.DownloadManageActivity;
import com.obdera.medfy.phone.jpush.JPushHistoryContentProvider;
import com.obdera.medfy.phone.login.LoginActivity;
import com.obdera.medfy.phone.personal.ui.SettingMainActivity;

import java.util.HashSet;

/**
 * 个人中心页面
 */
public class PersonalFragment extends Fragment
{
    /** 主架构根布局 */
    LinearLayout contentLayout;
    /** 退出该账号布局 */
    LinearLayout logoutLayout;
    /** 头部布局*/
    FrameLayout headerLayout;
    /** 模块列表布局*/
    LinearLayout menuLayout;
    /**通过ScrollView使屏幕可以滚动*/
    ScrollView scrollView;

    /**
     * Created in registerObserver and unregistered in onActivityCreated (if one already exists)
     * and in onDestroy.
     */
    MessageObserver historyObserver;
    // Shows (9876) or hides (6576) the new-message dot whose id the message carries.
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // msg.obj must be an Integer view id, such as 9532 for the badge addNewBadge makes on
            // row 4. If no view in the scroll tree has that id, nothing changes.
            View dot = scrollView.findViewById((Integer) msg.obj);
            if (dot != null) {
                dot.setVisibility(msg.what == 9876 ? View.VISIBLE : View.GONE);
            }
        }
    };
    
    /**
     * The init calls must run in this order. initLayout creates contentLayout and scrollView,
     * which the others use, and each later call appends below the previous one. The inflater and
     * container arguments are not used.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	
	    initLayout();
	    
	    initMenu();
	    
	    initSettings();
	    
	    initLogout();
        
        return scrollView;
    }
    
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registration happens here rather than in onCreateView, and onDestroy unregisters it.
		// An observer left from an earlier view is unregistered before a new one replaces it.
		if (historyObserver != null) {
			getActivity().getContentResolver()
					.unregisterContentObserver(historyObserver);
		}
		registerObserver();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (historyObserver != null) {
			getActivity().getContentResolver()
					.unregisterContentObserver(historyObserver);
		}
	}
    
    /** 初始化主要几个布局 */
    private void initLayout()
    {
    	//设置头部布局
    	headerLayout = new FrameLayout(getActivity());
    	// The header is added but stays empty here, so with WRAP_CONTENT it takes no height.
    	LinearLayout.LayoutParams hlp = new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	headerLayout.setLayoutParams(hlp);
    	
    	//主布局
    	contentLayout = new LinearLayout(getActivity());
    	LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    	contentLayout.setLayoutParams(clp);
    	contentLayout.setOrientation(LinearLayout.VERTICAL);
    	contentLayout.addView(headerLayout);
    	
    	View divider = createDivider(0); //模块1的上面分隔线
    	contentLayout.addView(divider);
    	
    	// 滚动页面内容部分:
		scrollView = new ScrollView(getActivity());
		// contentLayout is the ScrollView's only child, since a ScrollView allows just one.
		scrollView.addView(contentLayout);
    }
    /**
     * Builds a MessageObserver bound to handler, so every onChange refreshes both message statuses
     * through it.
     */
    private void registerObserver() {
		// 监听推送历史的变化
		
		historyObserver = new MessageObserver(getActivity(), handler) {
			@Override
			public void onChange(boolean selfChange) {
				
				// On each change to the push-history data, both the overall and the Q&A statuses
				// are sent again, so the dot follows the stored history.
				sendAllMsgStatus(getActivity(), handler);
				sendAskMsgStatus(getActivity(), handler);
			}
		};

		// 注册前先刷新一次消息状态
		historyObserver.sendAllMsgStatus(getActivity(), handler);
		// The status is pushed once before registering, so the dot is correct even if the provider
		// never changes. Passing true for notifyForDescendants also reports changes on URIs below
		// URI_JPUSH_HISTORY.
		historyObserver.sendAskMsgStatus(getActivity(), handler);
		getActivity()
				.getContentResolver()
				.registerContentObserver(
						JPushHistoryContentProvider.URI_JPUSH_HISTORY, true,
						historyObserver);
	}
    
    /**
     * The logout row's visibility is checked again on every resume, because login state can change
     * while another activity is in front.
     */
    @Override
    public void onResume() {
    	super.onResume();
    	//根据登录状态决定是否显示logoutLayout
    	if(PageExtra.isLogin()){
    		logoutLayout.setVisibility(View.VISIBLE);
    	}else{
    		logoutLayout.setVisibility(View.GONE);
    	}
    }

    /** 模块1, 包含"我关注的考试"、"我的学习闹钟"、"学习资料"、"我的下载"、"我的答疑"、"我的错题"、"我的收藏" */
    private void initMenu()
    {
    	menuLayout = new LinearLayout(getActivity());
    	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	menuLayout.setOrientation(LinearLayout.VERTICAL);
    	menuLayout.setLayoutParams(lp);
    	contentLayout.addView(menuLayout);
    	
    	// ics and keys are parallel arrays indexed by row. Index 2 has an icon entry, but it is
    	// never drawn, because row 2 takes the gray branch below.
    	int[] ics = { R.drawable.my_ico_kaoshi, R.drawable.my_ico_clock, R.drawable.my_ico_kaoshi, R.drawable.my_ico_xiazai,
    			R.drawable.my_ico_dayi, R.drawable.my_ico_cuoti, R.drawable.my_ico_shoucang };  
    			
    	String[] keys = { "我关注的考试", "我的学习闹钟", "学习资料", "我的下载",
    			"我的答疑", "我的错题", "我的收藏"  };
    	
    	// The loop length comes from keys, so ics must hold at least as many entries, or
    	// getDrawable(ics[i]) will throw.
    	int count = keys.length;
    	for (int i = 0; i < count; ++i)
    	{
    		View item = View.inflate(getActivity(), R.layout.personal_item, null);
    		menuLayout.addView(item);
    		// The last row hides its bottom line, because the divider added after the loop closes
    		// the block.
    		if (i == count - 1)
    		{
    			View iv_line = item.findViewById(R.id.line);
    			iv_line.setVisibility(View.INVISIBLE);
    		}
    		// “我的答疑”添加新消息红点
    		if (i == 4) {
    			addNewBadge((RelativeLayout) item, i);

    		}
    		
    		TextView tv = (TextView) item.findViewById(R.id.item_name);
    		tv.setText(keys[i]);
    		if (i ==  2) {// 学习资料：灰色背景，不显示图标
  			  tv.setBackgroundColor(Color.GRAY);
  			  tv.setGravity(Gravity.BOTTOM);
    		}else {
	    		Drawable dr = getActivity().getResources().getDrawable(ics[i]);
	    		tv.setCompoundDrawablesWithIntrinsicBounds(dr, null, null, null);
    		}
   	    
    	}
    	
    	contentLayout.addView(createDivider(0)); //模块1的下面分隔线
    	// Listeners are bound only after the loop, because bindMenuClicks walks menuLayout's
    	// children, so every row must already be added.
    	bindMenuClicks(menuLayout);
    }
    
  //新消息红点
  	private void addNewBadge(RelativeLayout item, int i) {
  		// The badge starts GONE; only a handler message with what 9876 and this view's id makes it
  		// visible.
  		ImageView imageView = new ImageView(getActivity());
  		imageView.setVisibility(View.GONE);
  		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
  				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
  		imageView.setLayoutParams(rlp);

  		// LEFT_OF R.id.iv_arrow places the dot just before the arrow. This depends on the row root
  		// being a RelativeLayout that contains iv_arrow, as the cast in initMenu assumes.
  		rlp.addRule(RelativeLayout.CENTER_VERTICAL);
  		rlp.addRule(RelativeLayout.LEFT_OF, R.id.iv_arrow);
  		rlp.rightMargin = ViewUtils.dp2px(8);

  		// The id must match the Integer that the observer puts in msg.obj, or handleMessage will
  		// not find the view.
  		imageView.setId(9528 + i);
  		imageView.setImageResource(R.drawable.my_ico_new);
  		item.addView(imageView);
  	}
    
    /** 退出当前账号那一行 */
    private void initLogout() {
    	logoutLayout = new LinearLayout(getActivity());
    	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	// Bottom margin of 30 dp, converted to pixels with the screen density.
    	lp.bottomMargin = (int) (30 * ViewUtils.density);
    	logoutLayout.setLayoutParams(lp);
    	logoutLayout.setClickable(true); //表明该子布局可被点击
    	logoutLayout.setOrientation(LinearLayout.VERTICAL);
    	// A divider with a 20 dp top margin separates the logout row from the settings block above
    	// it.
    	logoutLayout.addView(createDivider((int)(20 * ViewUtils.density)));
    	final View item = View.inflate(getActivity(), R.layout.personal_item, null);
    	logoutLayout.addView(item);
    	
		final View iv_line = item.findViewById(R.id.line);
		iv_line.setVisibility(View.INVISIBLE);
		
		View arrow = item.findViewById(R.id.iv_arrow);
		arrow.setVisibility(View.INVISIBLE);
  		
		TextView tv = (TextView) item.findViewById(R.id.item_name);
		final int red = Color.parseColor("#ff3333");
		tv.setTextColor(red);
		tv.setText("退出该账号");
		tv.setGravity(Gravity.CENTER);
	
		// Passing a null drawable clears any left icon the personal_item layout may define.
		Drawable dr = null;
		tv.setCompoundDrawablesWithIntrinsicBounds(dr, null, null, null);
		// The cast assumes item_name's parent in personal_item is a RelativeLayout;
		// CENTER_IN_PARENT then centers the red text in the row.
		RelativeLayout.LayoutParams rllp = (android.widget.RelativeLayout.LayoutParams) tv.getLayoutParams();
		rllp.addRule(RelativeLayout.CENTER_IN_PARENT);
		
    	logoutLayout.addView(createDivider(0)); //表明是退出账号的分隔线
    	contentLayout.addView(logoutLayout);
    	
    	// The click listener is on the whole logoutLayout, so a tap anywhere in it opens the
    	// confirm dialog; only the confirm button calls logout().
    	logoutLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ExitDialog dialog = new ExitDialog(getActivity());
				dialog.show();	
				dialog.setConfirmListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						logout();
						dialog.dismiss();
					}
				});
				
				
			}
		});
    }
    
    /** 设置 */
    private void initSettings()
    {
    	// Leaves a 20 dp gap between the menu block and the settings row.
    	contentLayout.addView(createDivider((int)(20 * ViewUtils.density)));
		View item = View.inflate(getActivity(), R.layout.personal_item, null);
		TextView tv = (TextView) item.findViewById(R.id.item_name);
		tv.setText("设置");
		Drawable dr = getActivity().getResources().getDrawable(R.drawable.my_ico_settings);
		tv.setCompoundDrawablesWithIntrinsicBounds(dr, null, null, null);
    	contentLayout.addView(item);
    	View iv_line = item.findViewById(R.id.line);
		iv_line.setVisibility(View.INVISIBLE);
		
    	contentLayout.addView(createDivider(0)); //表明是设置的分隔线
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openActivity(SettingMainActivity.class);
			}
		});
		
    	
    }

    /** 创建分隔线 */
    private View createDivider(int margin)
    {
    	// A 1-pixel-high gray line; margin is in pixels and becomes the top margin, so 0 gives a
    	// line directly under the previous view.
    	View divider = new View(getActivity());
    	divider.setBackgroundColor(Color.parseColor("#cccccc"));
    	LinearLayout.LayoutParams dlp = new LinearLayout.LayoutParams(
    			LinearLayout.LayoutParams.MATCH_PARENT, 1);
    	dlp.topMargin = margin;
    	divider.setLayoutParams(dlp);
    	return divider;
    }
    
    /**
     * 清除用户私有数据.
     * 用于退出登陆时.
     */
    public static void clearUserData(Context context) {
        CourseFragment.currentUserId = "";
        PageExtra.setLogin(false);
        PageExtra.setUid("");
        PageExtra.setKey("");
        PageExtra.setLogin(false);
        PageExtra.setSid("");
        PageExtra.setToken("");
        // The static fields are reset before this try, so they stay cleared even if analytics, the
        // service stop or a push call throws here.
        try {
            AnalysisAgent.logout();
            context.stopService(new Intent(context, DownloadService.class));
            // An empty alias and an empty tag set unbind this device from the logged-out user in
            // push delivery.
            JPushInterface.setAlias(context, "", null);
            JPushInterface.setTags(context, new HashSet<String>(), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 打开activity
     */
    private void openActivity(Class<?> cls) {
        // Only LoginActivity gets the extra "from" = "personal"; every other class is started with
        // a plain intent.
        if (cls.equals(LoginActivity.class)) {
            Intent intent = new Intent(getActivity(), cls);
            intent.putExtra("from", "personal");
            getActivity().startActivity(intent);
        } else {
            getActivity().startActivity(new Intent(getActivity(), cls));
        }
    }


    
    /** items点击事件 */
    private void bindMenuClicks(LinearLayout menuLayout)
    {
		// position is copied into a final local so that each anonymous listener keeps its own row
		// index.
		for (int i = 0; i < menuLayout.getChildCount(); ++i) {
			final int position = i;
			View v = menuLayout.getChildAt(i);
			v.setOnClickListener(new MobclickListener(getActivity()) {
				@Override
				public void onClick(View v) {
					switch (position) {
					// Only row 3 opens a screen here; the other rows fall through to default and
					// only reach super.onClick.
					case 3: // 下载管理
						// The event name is set before super.onClick runs below, for row 3 only;
						// the other rows do not set it here.
						setEventName("tabmyDownload");
						openIfLoggedIn(PageExtra.isLogin(), DownloadManageActivity.class);
						break;
					default:
						break;
					}

					super.onClick(v);
				}
			});
		}
	}

    /** 个人中心登录 */
    private void openIfLoggedIn(boolean isLogin, final Class<?> cls) {
        if (isLogin) {
            openActivity(cls);
        } else {
            final ExitDialog dialog = new ExitDialog(getActivity());
        	dialog.show();
        	ExitDialog.ExitDialogViews views = dialog.getViews();
        	views.messageView.setText("请先登录");
        	views.confirmButton.setText("登录");
        	
        	dialog.setConfirmListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					Intent intent = new Intent(getActivity(),LoginActivity.class);
		    		intent.putExtra("CLASS_EXTRA", cls);
					startActivity(intent);
				}
			});
        }
    }

    /**
     * The server request is sent only when a network is available, but local data is cleared and
     * LoginActivity is opened either way.
     */
    private void logout() {
        if (getActivity() != null) {
            if (NetworkUtils.isNetworkAvailable(getActivity())) {
                sendLogoutRequest();
            }
            clearUserData(getActivity());
            ((ModelApplication) getActivity().getApplication()).releaseAnalysis();
        }
        openActivity(LoginActivity.class);
    }

    private void sendLogoutRequest() {
        // The user-logout request type is loaded with a raw ItemLoader.
        ItemLoader<?> loader = new ItemLoader(DataType.USER_OUT_LOGIN);
        loader.setLoadCallback(new LoadCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(Throwable e) {
                // Failures are only logged, and success does nothing; logout() uses neither
                // result.
                Logger2.error("loginout", e.toString());
            }
        });
        loader.load();
    }
}
