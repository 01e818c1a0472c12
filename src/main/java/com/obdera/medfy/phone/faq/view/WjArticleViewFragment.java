/*
 * Shows one forum topic: a header that holds the topic body, split into text views and images,
 * sits above a pull-to-refresh list of floor replies. After the view is created, requestData
 * starts a TopicLoader and a PostLoader. The content callback passes results through msghandler,
 * and the replies callback merges items into replayItems, which FloorReplyAdapter renders. The
 * code field picks the header: 1 gives the article header, any other value the forum header with
 * nickname, views and reply count. Tapping a reply hands it to the FooterUpdater, and updata puts
 * a locally built reply at the top of the list.
 */
package com.obdera.medfy.phone.faq.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.frame.utils.NetworkUtils;
import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;
import com.obdera.medfy.phone.faq.adapter.FloorReplyAdapter;
import com.obdera.medfy.phone.faq.favorite.PostLoader;
import com.obdera.medfy.phone.faq.favorite.TopicLoader;
import com.obdera.medfy.phone.faq.entity.AddUploadImage;
import com.obdera.medfy.phone.faq.entity.ImgUrl;
import com.obdera.medfy.phone.faq.entity.ReplyItem;
import com.obdera.medfy.phone.faq.entity.ResponseMessage;
import com.obdera.medfy.phone.faq.service.AnswerService;
import com.obdera.medfy.phone.faq.service.UserDbService;
import com.obdera.medfy.phone.faq.ui.MagnifyImageActivity;
import com.obdera.medfy.phone.faq.ui.OpenLinkActivity;
import com.obdera.medfy.phone.faq.ui.PostActivity;
import com.obdera.medfy.phone.faq.ui.WjArticleActivity;
import com.obdera.medfy.phone.faq.view.xlistview.XListView;
import com.obdera.medfy.phone.health.entity.TopicContent;
import com.obdera.medfy.phone.health.entity.TopicItem;
import com.obdera.medfy.phone.health.handler.MessageSink;
import com.obdera.medfy.phone.login.LoginActivity;
import com.obdera.medfy.phone.utils.ViewHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文章详细布局
 */
@SuppressLint("ValidFragment")
public class WjArticleViewFragment extends Fragment implements
		AdapterView.OnItemClickListener {

	/**
	 * Passed to PostLoader as the action and returned in msg.arg1, so the replies callback can
	 * tell a refresh from a load-more.
	 */
	public static final int LIST_REFRESH_ACTION = 111;
	public static final int LIST_MORE_ACTION = 222;
	private View rootView;
	private FloorReplyAdapter replyAdapter;

	private XListView listview_replies;
	/**
	 * Backs the reply adapter. A refresh replaces its contents, a load-more appends replies whose
	 * postId is new, and updata inserts at index 0.
	 */
	private ArrayList<ReplyItem> replayItems = new ArrayList<ReplyItem>();
	private TopicItem topicItem; // 话题基本信息

	private TopicLoader articleContentRequest; // 话题内容请求
	private PostLoader articleRepliesRequest; // 话题回复请求列表

	// headView
	private View header;
	private TextView nickname;
	private TextView views;
	private TextView repcounts; // 跟帖次数
	private LinearLayout content_layout;
	/**
	 * Reply total from the last successful replies response. updata uses nums + 1 as the floor of
	 * a locally added reply and then increments it.
	 */
	private int nums;

	private TextView title;
	private LinearLayout answer_tv;
	/**
	 * A response holding at least this many replies is treated as a full page, meaning more may
	 * follow.
	 */
	public static final int PAGE_SIZE = 10;
	/** 编辑和回复View **/
	private WjArticleOperationView articleOperationView;

	/**
	 * Receives the reply the user tapped, through onItemClick.
	 */
	WjArticleActivity.FooterUpdater operationReply;

	public WjArticleViewFragment() {
		super();
	}

	private TopicContent topicContent;
	private UserDbService userDbService;
	private String uid;

	/**
	 * This constructor sets mContext, the services, the image options and uid. initView, the
	 * loaders and the callbacks all read these fields, so this constructor has to be the one used.
	 */
	public WjArticleViewFragment(Context context, TopicItem topicItem,
			int code, WjArticleOperationView articleOperationView,
			WjArticleActivity.FooterUpdater operationReply) {
		super();
		this.articleOperationView = articleOperationView;
		this.mContext = context;
		this.topicItem = topicItem;
		answerService = new AnswerService(mContext);
		this.code = code;
		this.operationReply = operationReply;

		options = ViewHelper
				.createDisplayOptions(R.drawable.nvren_bufferpicture_big);
		metrics = mContext.getResources().getDisplayMetrics();
		animateFirstListener = new ViewHelper.FadeInImageListener();
		userDbService = new UserDbService(mContext);
		// Read once here and later used as the owner when a topic is recorded as a favorite.
		uid = MedfyPreferences.getInstance().getServerUid();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.nvren_wj_artical_content, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// initView must run before requestData, because the loader callbacks write to the list and
		// header views that initView creates.
		rootView = view;
		initView();
		requestData();
		super.onViewCreated(view, savedInstanceState);

	}

	private void initView() {
		listview_replies = (XListView) rootView
				.findViewById(R.id.listview_replies);

		// code 1 selects the article header. Any other value selects the forum header with
		// counters.
		if (code == 1) {
			initHealthHeader();
		} else {
			initHeadView();
		}

		listview_replies.setBackgroundColor(Color.WHITE);
		listview_replies.addHeaderView(header);
		listview_replies.setPullLoadEnable(true);
		listview_replies.setPullRefreshEnable(true);
		listview_replies.setOnItemClickListener(this);
		// 8 is the value of View.GONE, so the footer hint starts hidden.
		listview_replies.showProgressTitle();
		// 隐藏listview的尾部视图
		listview_replies.setFootHintViewVisi(8);
		// 设置回复列表适配器
		replyAdapter = new FloorReplyAdapter(mContext,
				R.layout.nvren_reply_list_item, replayItems,
				topicItem.getNickName());
		listview_replies.setAdapter(replyAdapter);
		// 替换系统自带的selector
		listview_replies.setSelector(R.color.addnol);

		// A refresh asks again from offset 0. A load-more uses the current list size as the
		// offset, so with 10 replies shown the next request starts at 10.
		listview_replies.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				getArticleReplies(0, LIST_REFRESH_ACTION);
			}

			@Override
			public void onLoadMore() {
				getArticleReplies(replayItems.size(), LIST_MORE_ACTION);
			}
		});

		// 0 is View.VISIBLE. The footer hint is shown only when the topic reports more replies
		// than one page, for example 12 > 10.
		if (topicItem.getReplies() > PAGE_SIZE) {
			listview_replies.setFootHintViewVisi(0);
			listview_replies.setFootText("亲，上拉可以加载更 多");
		}

	}

	/**
	 * 供用户操作
	 */
	private void initHeadView() {
		header = LayoutInflater.from(mContext).inflate(
				R.layout.nvren_wj_artical_head, null);
		repcounts = (TextView) header.findViewById(R.id.repcounts);

		nickname = (TextView) header.findViewById(R.id.nickname);
		views = (TextView) header.findViewById(R.id.views);
		answer_tv = (LinearLayout) header.findViewById(R.id.answer_tv);

		content_layout = (LinearLayout) header
				.findViewById(R.id.content_layout);

		setData();

		ask();
	}

	/**
	 * 文章布局
	 */
	private void initHealthHeader() {
		// The title goes into the title view and also becomes the first text block of
		// content_layout, followed by a placeholder image. fillArticleContent clears both once the
		// real body arrives.
		header = LayoutInflater.from(mContext).inflate(R.layout.act_head, null);
		title = (TextView) header.findViewById(R.id.title);
		title.setText(Html.fromHtml(topicItem.getTopicTitle()).toString());

		content_layout = (LinearLayout) header
				.findViewById(R.id.content_layout);
		addTextview(Html.fromHtml(topicItem.getTopicTitle()).toString());

		ImageView iv = new ImageView(mContext);
		iv.setImageResource(R.drawable.nvren_bufferpicture_big);
		content_layout.addView(iv);

		answer_tv = (LinearLayout) header.findViewById(R.id.answer_tv);

		ask();
	}

	private void setData() {
		// Starts from the counts in topicItem. The handler and the replies response replace them
		// later with server values.
		repcounts.setText(String.valueOf(topicItem.getReplies()));

		views.setText(topicItem.getViews() + "");
		
		addTextview(topicItem.getTopicTitle());
	}

	/**
	 * 用户提问
	 */
	private void ask() {

		// A logged-in user goes to PostActivity with this topic's forum id. Otherwise a toast
		// appears and LoginActivity is opened, with WjArticleActivity passed as CLASS_EXTRA.
		answer_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (PageExtra.isLogin()) {
					Intent intent = new Intent(mContext, PostActivity.class);
					intent.putExtra("forumid", topicItem.getForumId() + "");
					intent.putExtra("forumtitle", "");
					mContext.startActivity(intent);
				} else {
					Toast.makeText(mContext, "用户没有登录，请登录", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(mContext, LoginActivity.class);
					intent.putExtra("CLASS_EXTRA", WjArticleActivity.class);
					mContext.startActivity(intent);
				}
			}
		});
	}

	@SuppressLint("NewApi")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 列表为空或点击位置不在回复范围内时直接退出
		if (replayItems == null || replayItems.size() == 0 || position < 2
				|| position > replayItems.size() + 1) {
			return;
		}
		// 获取点击的回复项
		ReplyItem data = replayItems.get(position - 2);
		// postId 100 marks a reply inserted by updata that the server has not yet returned, so it
		// only shows a notice.
		if (data.getPostId() == 100) {
			new ToastView().toast((Activity) mContext,
					R.drawable.pop_btn_prompt, "处理回帖中，下拉刷新可查看状态...");
		} else {
			operationReply.update(data);
		}
	}

	/**
	 * 请求数据，先取话题内容，再取回复内容
	 */
	public void requestData() {
		// The topic body and the replies are requested independently, and either response can
		// arrive first.
		getArticleContent();
		// 取回复数据
		getArticleReplies(0, LIST_REFRESH_ACTION);
	}

	private void getArticleContent() {
		// 获取话题内容
		if (!NetworkUtils.isNetworkAvailable(mContext)) {
			return;
		} else {
			// One loader is kept and reused, with the topic id set again before each load.
			if (articleContentRequest == null) {
				articleContentRequest = new TopicLoader(topicItem.getTopicId(),
						articleContentRequestListener);
			} else {
				articleContentRequest.setTopicId(topicItem.getTopicId());
			}

			// The body is fetched only while topicContent is null. Once it has arrived, later
			// calls to requestData reload only the replies.
			if (topicContent == null) {
				articleContentRequest.loadTopic();
			}
		}
	}

	private MessageSink articleContentRequestListener = new MessageSink() {
		@Override
		public void sendMessage(Message msg) {
			// what -2 shows an error toast and 0 carries a ResponseMessage. Any other value is
			// ignored.
			switch (msg.what) {
			case -2:
				// 错误提示
				Toast.makeText(mContext, "获取数据异常", Toast.LENGTH_SHORT).show();
				break;
			case 0:
				// 成功返回
				ResponseMessage rm = (ResponseMessage) msg.obj;
				topicContent = (TopicContent) rm.getObj();
				if (topicContent != null) {
					// A successful body is stored through answerService before any view is
					// touched.
					answerService.saveTui(topicContent);
					// interests 1 records the topic as a favorite for uid. For the forum layout,
					// it also sends topicItem to the handler with arg1 1 so the operation view is
					// updated.
					if (topicContent.getInterests() == 1) {
						userDbService.addFavorite(topicItem.getTopicId(),
								topicItem.getForumId(), uid);
						if (code != 1) {
							Message mes = new Message();
							mes.obj = topicItem;
							mes.arg1 = 1;
							msghandler.sendMessage(mes);
						}
					}
					// The title from topicItem is copied into the content object before it is
					// handed to the handler.
					topicContent.setTopicTtile(topicItem.getTopicTitle());
					Message message = new Message();
					message.obj = topicContent;
					message.arg1 = 2;
					msghandler.sendMessage(message);
				}
				break;
			}
		}
	};

	/**
	 * arg1 1 sends the topic to the operation view, and arg1 2 fills the header from the body. The
	 * local variable code hides the field, so the layout choice is read as
	 * WjArticleViewFragment.this.code.
	 */
	private Handler msghandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int code = msg.arg1;
			if (code == 1) {
				topicItem = (TopicItem) msg.obj;
				if (topicItem != null) {
					articleOperationView.updateView(topicItem);
				}
			} else if (code == 2) {

				topicContent = (TopicContent) msg.obj;
				if (topicContent != null) {
					if (WjArticleViewFragment.this.code != 1) {
						// anonymous 1 replaces the author's nickname with a fixed label.
						if (topicContent.getAnonymous() == 1) {
							nickname.setText("匿名火星人");
						} else {
							nickname.setText(topicItem.getNickName());
						}
						views.setText(topicContent.getViews() + "");
					}
					fillArticleContent(topicContent);
				}
			}
		}
	};

	DisplayMetrics metrics;
	private Context mContext;
	private int code;
	private AnswerService answerService;
	private DisplayImageOptions options;
	private com.nostra13.universalimageloader.core.listener.ImageLoadingListener animateFirstListener;

	/**
	 * 填充话题内容部分，将正文拆分为文字和图片显示
	 * 
	 * @param topicContent
	 */
	public void fillArticleContent(TopicContent topicContent) {
		// The layout is cleared first, which removes the initial title text and placeholder image
		// and prevents duplicates if the body is filled more than once.
		content_layout.removeAllViews();
		List<ImgUrl> alist = topicContent.getaList();
		String content = topicContent.getTopicContent();
		// Every <img ...> tag, even one spanning lines, becomes the marker "==++**img", and the
		// text is then split on each marker's "img". For example, "a<img src=x>b" becomes
		// "a==++**imgb", which splits into ["a==++**", "b"].
		Pattern p = Pattern.compile("<img.+?>", Pattern.DOTALL);
		Matcher m = p.matcher(content);
		content = m.replaceAll("==++**img");
		// Because of the lookbehind, each marker's "==++**" stays at the end of the piece before
		// it. A piece without it is trailing text, or the whole body when there are no images.
		String[] contents = content.split("(?<===\\+\\+\\*\\*)img");

		// The display width is used below to scale each image to fill the row.
		int width = ((Activity) mContext).getWindowManager().getDefaultDisplay()
				.getWidth();
		int height = ((Activity) mContext).getWindowManager()
				.getDefaultDisplay().getHeight();

		if (contents == null || contents.length <= 0) {
			return;
		}
		// index walks through alist in the order the markers appear, so the nth marker is paired
		// with the nth ImgUrl. Markers beyond alist's size are skipped.
		int index = 0;
		for (int i = 0; i < contents.length; i++) {
			String str = contents[i];
			if (!str.contains("==++**")) {
				// 解析文字
				addTextview(str);
			} else {
				// A piece holding the marker splits on the marker's "==" into its text part and a "++**" part.
				// The "++**" part stands for the next image in alist.
				String[] cc = str.split("==(?=\\+\\+\\*\\*$)");
				for (int j = 0; j < cc.length; j++) {
					String c = cc[j];
					// When alist is empty, the "++**" part is rendered as text as well.
					if (!c.contains("++**") || alist.size() <= 0) {
						// 解析文字
						addTextview(c);

					} else {
						// 图片
						if (index >= alist.size()) {
							continue;
						}
						final ImgUrl imgUrl = alist.get(index);
						ImageView iv = new ImageView(mContext);
						content_layout.addView(iv);

						// The original URL and size are used first. When the original URL is
						// empty, the image_url and image size are used instead.
						String url = imgUrl.getOrig_url();
						int w = imgUrl.getOrig_w();
						int h = imgUrl.getOrig_h();
						if (!StringUtils.isNotEmpty(url)) {
							w = imgUrl.getImage_width();
							h = imgUrl.getImage_height();
							url = imgUrl.getImage_url().toString();
						}

						// One specific placeholder URL with width 1 shows the delete drawable.
						// Another placeholder URL is loaded without any sizing.
						if (url.equals("http://forum.example/images/no_image.gif")
								&& imgUrl.getImage_width() == 1) {
							iv.setImageResource(R.drawable.delete);
						} else if (url.equals("http://forum.example/site-contents/mobile/thumb/forum.example/bufferpicture_audit.png")) {
							ImageLoader.getInstance().displayImage(url, iv, options, animateFirstListener);
						} else {
							// Other images fill the width, and the height is scaled by width / w.
							// For example, 600x400 on a 1080-pixel screen gives 400 * 1.8 = 720.
							iv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int)(h * ((float)width / (float)w))));
							iv.setAdjustViewBounds(true);
							iv.setScaleType(ImageView.ScaleType.FIT_XY);
							ImageLoader.getInstance().displayImage(url, iv, options, animateFirstListener);
						}
						// Tapping an image opens MagnifyImageActivity with that ImgUrl as the
						// extra.
						iv.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(mContext,
										MagnifyImageActivity.class);
								intent.putExtra("imgUrl", imgUrl);
								mContext.startActivity(intent);
							}
						});
						index++;
					}
				}
			}
		}
	}

	/**
	 * Parses c as HTML and replaces each URLSpan with a MyURLSpan over the same range, so tapping
	 * a link opens OpenLinkActivity. clearSpans removes every span, so only the link spans remain
	 * on the text. The view is appended to content_layout.
	 */
	private void addTextview(final String c) {
		TextView tv = new TextView(mContext);
		tv.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		tv.setTextSize(14);
		tv.setTextColor(Color.BLACK);
		tv.setText(Html.fromHtml(c));
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence text = tv.getText();
		if (text instanceof Spannable) {
			int end = tv.length();
			Spannable sp = (Spannable) tv.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			style.clearSpans();// should clear old spans
			for (URLSpan url : urls) {
				MyURLSpan myURLSpan = new MyURLSpan(url.getURL());
				style.setSpan(myURLSpan, sp.getSpanStart(url),
						sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			tv.setText(style);
		}
		// Line height is 1.5 times the normal height plus 10 extra pixels.
		tv.setLineSpacing(10, (float) 1.5);

		content_layout.addView(tv);
	}
	/**
	 * Clickable span that opens OpenLinkActivity and passes its URL under the "url" key of the
	 * intent's extras.
	 */
	public class MyURLSpan extends ClickableSpan {
		private String mUrl;

		public MyURLSpan(String url) {
			mUrl = url;
		}
		@Override
		public void onClick(View widget) {
			Intent intent = new Intent(mContext, OpenLinkActivity.class);
			Bundle b=new Bundle();
			b.putString("url", mUrl);
			intent.putExtras(b);
			mContext.startActivity(intent);
		}
	}

	private MessageSink articleRepliesRequestListener = new MessageSink() {
		@Override
		public void sendMessage(Message msg) {
			// The pull state that matches arg1 is stopped before the result is examined, so it
			// ends on errors too. A refresh also shows the footer hint again.
			if (LIST_REFRESH_ACTION == msg.arg1) {
				listview_replies.setFootHintViewVisi(View.VISIBLE);
				listview_replies.stopRefresh();
			} else {
				listview_replies.stopLoadMore();
			}
			// what -2 means a request error, -1 means no new data, and 0 means the replies
			// arrived.
			switch (msg.what) {
			case -2:
				// 错误提示
				Toast.makeText(mContext, "获取数据异常", Toast.LENGTH_SHORT).show();
				break;
			case -1:
				// 没有最新数据提示
				Toast.makeText(mContext, "没有最新数据", Toast.LENGTH_SHORT).show();
				break;
			case 0:
				// 成功返回
				dispatchArticleRepliesData(msg);
				break;
			}
		}
	};

	/**
	 * 对收到后台返回的数据进行分发
	 */
	private void dispatchArticleRepliesData(Message msg) {

		ResponseMessage rm = (ResponseMessage) msg.obj;
		ArrayList<ReplyItem> items = (ArrayList<ReplyItem>) rm.getObj();
		// A null list is shown as having reached the latest data, and nums and the list stay
		// unchanged.
		if (items == null) {
			listview_replies.setFootImg(View.VISIBLE, R.drawable.nvren_refresh_end);
			listview_replies.setFootText("亲，已是最新数据");
		} else {
			nums = rm.getNums();
			if (code != 1) {
				repcounts.setText(String.valueOf(rm.getNums()));
			}
			// The footer text depends on whether the page was full. For example, 10 items show the
			// load-more prompt, and 7 show the end-of-data text with its icon.
			if (items.size() >= PAGE_SIZE) {
				listview_replies.setFootImg(View.GONE,
						R.drawable.nvren_refresh_end);
				listview_replies.setFootText("亲，上拉可以加载更多");
			} else {
				listview_replies.setFootImg(View.VISIBLE,
						R.drawable.nvren_refresh_end);
				listview_replies.setFootText("亲，已是最新数据");
			}
			// A refresh replaces the whole list, which also drops local replies added by updata.
			if (LIST_REFRESH_ACTION == msg.arg1) {
				// 第一页请求
				replayItems.clear();
				replayItems.addAll(items);
			} else if (LIST_MORE_ACTION == msg.arg1) {
				// Load-more compares each new reply's postId with every reply already listed and
				// appends only unseen ones. This avoids duplicates when the offset has shifted.
				List<ReplyItem> addItems = new ArrayList<ReplyItem>();
				if (replayItems.size() > 0) {
					for (int i = 0; i < items.size(); i++) {
						boolean contains = false;
						for (int j = 0; j < replayItems.size(); j++) {
							if (items.get(i).getPostId() == replayItems.get(j)
									.getPostId()) {
								contains = true;
								break;
							}
						}
						if (!contains) {
							addItems.add(items.get(i));
						}
					}
					replayItems.addAll(addItems);
				}
			}
			fillArticleRepliesData();
		}
	}

	/**
	 * 用于拉取话题回复列表信息
	 */
	private void getArticleReplies(int start, int action) {
		// 获取回复列表内容
		if (!NetworkUtils.isNetworkAvailable(mContext)) {
			// The pull state matching the action (refresh or load-more) is stopped here.
			if (LIST_REFRESH_ACTION == action) {
				// Stops the pull state that matches the action.
				listview_replies.stopRefresh();
			} else {
				listview_replies.stopLoadMore();
			}
			new ToastView().toast((Activity) mContext,
					R.drawable.nvren_pop_alert_btn, "无网络，请检查您的网络");
			return;
		} else {
			// A single PostLoader is reused, and setParams replaces the topic id, offset and
			// action before each load.
			if (articleRepliesRequest == null) {
				articleRepliesRequest = new PostLoader(topicItem.getTopicId(),
						start, action, mContext,
						articleRepliesRequestListener);
			} else {
				articleRepliesRequest.setParams(topicItem.getTopicId(), start,
						action);
			}
			articleRepliesRequest.loadPosts();
		}
	}

	private void fillArticleRepliesData() {
		// The adapter is normally created in initView. The else branch hands it the current list
		// and nickname and redraws.
		if (replyAdapter == null) {
			replyAdapter = new FloorReplyAdapter(mContext,
					R.layout.nvren_reply_list_item, replayItems,
					topicItem.getNickName());
			listview_replies.setAdapter(replyAdapter);
		} else {
			replyAdapter.setData(replayItems, topicItem.getNickName());
			replyAdapter.notifyDataSetChanged();
		}
	}

	private ReplyItem itemNew;

	public void updata(ReplyItem data) {
		// Builds a reply on the device from data, which describes the reply being answered, and
		// shows it at once with postId 100 until a refresh brings the server's copy.
		String content = data.getReplyContent();
		List<String> list = new ArrayList<String>();
		List<AddUploadImage> images = data.getImages();
		String nickName = data.getNickName();
		// Integer.valueOf throws NumberFormatException if the floor string is not a number.
		int floor = Integer.valueOf(data.getFloor());

		// An empty reply text leaves the list and the counters unchanged.
		if (!StringUtils.isEmpty(content)) {
			itemNew = null;
			itemNew = new ReplyItem();
			itemNew.setPostId(100);
			if (images.size() > 1) {
				itemNew.setImages(images);
			}
			itemNew.setNickName(PageExtra.getIdCard());
			// Floor 0 means the topic starter, so the prefix names the topic's nickname. Otherwise
			// it names the floor number and that reply's author.
			if (floor == 0) {
				itemNew.setReplyContent("<p class='refloor'>" + "回复#"
						+ "楼主" + topicItem.getNickName() + "的帖子</p>" + content);
			} else {
				itemNew.setReplyContent("<p class='refloor'>" + "回复#"
						+ floor + "楼" + nickName + "的帖子</p>" + content);
			}
			// The new reply takes the next floor. For example, with nums 25 it shows "26", and
			// nums then becomes 26.
			itemNew.setFloor(String.valueOf(nums + 1));
			Date date = new Date(System.currentTimeMillis());
			String dateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss")
					.format(date);
			itemNew.setAddTime(dateFormat);
			// Inserted at index 0, so in onItemClick this reply maps to list position 2.
			replayItems.add(0, itemNew);

			if (replyAdapter != null) {
				replyAdapter.notifyDataSetChanged();
			}
			nums++;
			// The header counter exists only in the forum layout.
			if (code != 1) {
				repcounts.setText(String.valueOf(nums));
			}
		}
	}

}
