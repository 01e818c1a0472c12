/*
 * Builds the bottom action bar for a forum topic, with three image buttons for sharing, viewing
 * the poster's profile and following, and runs the follow and unfollow network requests. The
 * follow icon reflects a local favorites store keyed by topic id and the current server uid. That
 * store is read on construction and in updateView, and written only when a request succeeds. Share
 * clicks are handled here, while profile and follow clicks are only forwarded to an external
 * listener. The actual work lives in LookHostInfo, collect and removeCollect. Both request
 * callbacks share the loading dialog field and the topicItem field that is set just before each
 * send.
 */
package com.obdera.medfy.phone.faq.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.obdera.frame.utils.NetworkUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;
import com.obdera.medfy.phone.faq.favorite.AddFavRequest;
import com.obdera.medfy.phone.faq.favorite.DelFavRequest;
import com.obdera.medfy.phone.faq.entity.ResponseMessage;
import com.obdera.medfy.phone.faq.service.UserDbService;
import com.obdera.medfy.phone.faq.ui.AboutOtherActivity;
import com.obdera.medfy.phone.faq.ui.ScreenShareActivity;
import com.obdera.medfy.phone.health.handler.MessageSink;
import com.obdera.medfy.phone.health.entity.TopicContent;
import com.obdera.medfy.phone.health.entity.TopicItem;
import com.obdera.medfy.phone.utils.ScreenshotHelper;

/**
 * @ClassName: WjArticleOperationView
 * @Description: 帖子的关注、查看楼主资料、分享等操作。
 */
public class WjArticleOperationView implements View.OnClickListener {
    /**
     * The context is cast to Activity for screenshots and toasts, so share clicks and request
     * callbacks need it to be an Activity.
     */
    private Context mContext;
    private View rootView;
    private UserDbService userDbService;

    /**
     * 底部点击事件
     */
    private ArticleOperationClickListener articleOperationClickListener;
    private ImageView share_tv;
    private ImageView secret_tv;
    private ImageView collect_tv;
    private TopicItem topicItem;
    private TopicContent topicContent;
    /**
     * Read once at construction, so every favorite lookup and write by this instance uses that uid
     * even if the stored one changes later.
     */
    private String uid;
    boolean isTui;
    /**
     * 取消收藏的请求
     */
    private DelFavRequest removeCollectRequest;

    /**
     * 收藏的请求
     */
    private AddFavRequest collectRequest;

    /**
     * Shared by collect and removeCollect: each call replaces it with a new dialog, and whichever
     * callback arrives dismisses the current one if it is still showing.
     */
    private Dialog loading;

    /**
     * Order matters here: userDbService and uid must be set before initView, because initView
     * calls updateView, which queries favorites with both.
     */
    public WjArticleOperationView(Context mContext, TopicItem topicItem) {
        this.mContext = mContext;
        this.topicItem = topicItem;
        userDbService = new UserDbService(mContext);
        uid = MedfyPreferences.getInstance().getServerUid();
        initView();
        setListener();
    }

    public View getView() {
        return rootView;
    }

    /**
     * The layout is inflated with no parent, so the root gets no parent layout params; the caller
     * attaches it through getView.
     */
    private void initView() {
        rootView = LayoutInflater.from(mContext).inflate(
                R.layout.nvren_wj_artical_operation, null);
        share_tv = (ImageView) rootView.findViewById(R.id.share_tv);
        secret_tv = (ImageView) rootView.findViewById(R.id.secret_tv);
        collect_tv = (ImageView) rootView.findViewById(R.id.collect_tv);
        updateView(topicItem);
    }

    /**
     * Also replaces the stored topicItem, which the request callbacks later use for the database
     * write. For example, if topic 42 is a favorite for this uid, the icon shows collected_bg;
     * otherwise it shows the plain follow button.
     */
    public void updateView(TopicItem topicItem) {
        this.topicItem = topicItem;
        if (userDbService
                .isFavorite(topicItem.getTopicId(), uid)) {
            collect_tv.setBackgroundResource(R.drawable.collected_bg);
            collect_tv.invalidate();
        } else {
            collect_tv.setBackgroundResource(R.drawable.nvren_collect_button);
            collect_tv.invalidate();
        }

    }

    private void setListener() {
        share_tv.setOnClickListener(this);
        secret_tv.setOnClickListener(this);
        collect_tv.setOnClickListener(this);
    }

    /**
     * @Description: 设置点击事件
     */
    public void setArticleOperationClickListener(
            ArticleOperationClickListener articleOperationClickListener) {
        this.articleOperationClickListener = articleOperationClickListener;
    }

    public interface ArticleOperationClickListener {
        void LookHostInfoClick(TopicContent topicContent);

        void collectClick();

        void shareClick();

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.share_tv:
                // The screenshot is taken before the share screen starts, so it captures the
                // current topic page; ScreenShareActivity receives code 2 as an extra.
                new ScreenshotHelper().capture((Activity) mContext);
                Intent intent = new Intent(mContext, ScreenShareActivity.class);
                intent.putExtra("code", 2);
                mContext.startActivity(intent);
                break;
            case R.id.secret_tv:
                // With no listener set, profile and follow clicks do nothing.
                if (articleOperationClickListener != null) {
                    articleOperationClickListener.LookHostInfoClick(topicContent);
                }
                break;
            case R.id.collect_tv:
                if (articleOperationClickListener != null) {
                    articleOperationClickListener.collectClick();
                }
                break;

            default:
                break;
        }

    }

    /**
     * 查看楼主资料
     */
    public void LookHostInfo(TopicItem topicItem, TopicContent topicContent) {
        // A null topicContent means the details have not loaded yet, so only a short toast is
        // shown.
        if (topicContent != null) {
            // An ishide of 1 blocks the profile with a hint toast; any other value opens
            // AboutOtherActivity on tab 0 with the poster's uid and nickname.
            if (topicContent.getIshide() == 1) {
                new ToastView().toast((Activity) mContext, R.drawable.pop_btn_prompt,
                        "楼主的秘密深藏心里，多回帖才能打开他的心");
            } else {
                Intent intent = new Intent(mContext, AboutOtherActivity.class);
                intent.putExtra("tab", 0);
                intent.putExtra("uid", topicContent.getUid());
                intent.putExtra("nickname", topicContent.getNickname());
                mContext.startActivity(intent);
            }
        } else {
            Toast.makeText(mContext, "详情还没加载完，暂且不能操作，请稍后", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * @Description: 关注操作
     */
    public void collect(TopicItem topicItem) {
        // Connectivity is checked before the dialog is created, so no dialog is left showing when
        // offline.
        if (!NetworkUtils.isConnected(mContext)) {
            Toast.makeText(mContext, "未连接网络", Toast.LENGTH_SHORT).show();
        } else {
            loading = CircleProgressDialog.createLoadingDialog(mContext,
                    "正在提交关注，请稍候...");
            loading.setCancelable(true);
            loading.show();
            // The topic is stored before sending because the callback reads this field to write
            // the favorite, so it should match the topic being sent.
            this.topicItem = topicItem;
            // 追帖子
            if (collectRequest == null) {
                collectRequest = new AddFavRequest(topicItem.getTopicId(),
                        collectRequestListener);
            } else {
                collectRequest.setTopicId(topicItem.getTopicId());
            }
            collectRequest.send();
        }

    }

    /**
     * @Description: 取消收藏的操作
     */
    public void removeCollect(TopicItem topicItem) {
        if (!NetworkUtils.isConnected(mContext)) {
            Toast.makeText(mContext, "未连接网络", Toast.LENGTH_SHORT).show();
        } else {
            loading = CircleProgressDialog.createLoadingDialog(mContext,
                    "正在取消关注，请稍候...");
            loading.setCancelable(true);
            loading.show();
            this.topicItem = topicItem;
            // 取消追帖子
            if (removeCollectRequest == null) {
                removeCollectRequest = new DelFavRequest(topicItem.getTopicId(),
                        removeCollectRequestListener);
            } else {
                removeCollectRequest.setTopicId(topicItem.getTopicId());
            }
            removeCollectRequest.send();
        }

    }

    /**
     * Field initializers run before the constructor body, so this listener exists by the time
     * collect can first build a request with it.
     */
    private MessageSink collectRequestListener = new MessageSink() {
        @Override
        public void sendMessage(Message msg) {
            // The dialog is dismissed first, whatever the result, so a failed or unknown response
            // never leaves it on screen.
            if (loading != null && loading.isShowing()) {
                loading.dismiss();
            }

            // A what of -1 or -2 means failure, and 0 carries a ResponseMessage in obj; any other
            // code is ignored after the dismiss.
            switch (msg.what) {
                case -1:
                    new ToastView().toast((Activity) mContext, R.drawable.nvren_pop_prompt_btn, "关注失败");
                    break;
                case -2:
                    new ToastView().toast((Activity) mContext, R.drawable.nvren_pop_prompt_btn, "关注失败");
                    break;
                case 0:
                    ResponseMessage entity = (ResponseMessage) msg.obj;
                    int status = entity.getStatus();
                    // Status 1 is a new follow, so both the icon and the local store are updated
                    // with topic and forum ids. Status 2 means already followed, so only the icon
                    // changes and no row is written. Any other status is a failure.
                    if (status == 1) {
                        collect_tv
                                .setBackgroundResource(R.drawable.collected_bg);

                        new ToastView().toast((Activity) mContext, R.drawable.nvren_pop_prompt_btn, "关注成功");

                        userDbService
                                .addFavorite(topicItem.getTopicId(), topicItem.getForumId(),
                                        uid);
                    } else if (status == 2) {
                        collect_tv
                                .setBackgroundResource(R.drawable.collected_bg);
                        new ToastView().toast((Activity) mContext, R.drawable.nvren_pop_prompt_btn, "已经关注过了");
                    } else {
                        new ToastView().toast((Activity) mContext, R.drawable.nvren_pop_prompt_btn, "关注失败");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * This mirrors the follow callback with the same what codes, but only status 1 counts as
     * success.
     */
    private MessageSink removeCollectRequestListener = new MessageSink() {

        @Override
        public void sendMessage(Message msg) {
            if (loading != null && loading.isShowing()) {
                loading.dismiss();
            }

            switch (msg.what) {

                case -1:
                    new ToastView().toast((Activity) mContext, R.drawable.nvren_pop_prompt_btn, "取消关注失败");
                    break;
                case -2:
                    new ToastView().toast((Activity) mContext, R.drawable.nvren_pop_prompt_btn, "取消关注失败");
                    break;
                case 0:
                    ResponseMessage entity = (ResponseMessage) msg.obj;
                    int status = entity.getStatus();
                    if (status == 1) {
                        new ToastView().toast((Activity) mContext, R.drawable.nvren_pop_prompt_btn, "取消关注成功");

                        // On success the icon reverts to the follow button and the local row for
                        // this topic and uid is removed, keeping updateView consistent with the
                        // server.
                        collect_tv.setBackgroundResource(R.drawable.nvren_collect_button);

                        userDbService
                                .removeFavoriteByTopic(topicItem.getTopicId(), uid);
                    } else {
                        new ToastView().toast((Activity) mContext, R.drawable.nvren_pop_prompt_btn, "取消关注失败");
                    }
                    break;
                default:
                    break;
            }
        }
    };

}
