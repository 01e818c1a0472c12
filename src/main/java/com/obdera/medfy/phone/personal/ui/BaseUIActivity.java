/*
 * Abstract base activity that wraps a subclass page in a shared frame. A TitleView sits at the
 * top, the view returned by createBodyView fills the body, and the loading and error layouts come
 * from the same container. Clicks on the title's left and right buttons go to onLeftClick and
 * onRightClick, which do nothing unless overridden. showProgress and dismissProgress manage one
 * modal LoadingDialog2 and record the state in isLoading.
 */
package com.obdera.medfy.phone.personal.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.obdera.frame.activity.BaseActivity;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.ui.widget.LoadErrLayout;
import com.obdera.medfy.phone.app.ui.widget.LoadingLayout;
import com.obdera.medfy.phone.personal.widget.LoadingDialog2;
import com.obdera.medfy.phone.personal.widget.LoadingView;
import com.obdera.medfy.phone.personal.widget.TitleView;

/**
 * 带统一标题栏和加载布局的Activity基类，子类提供页面主体内容
 */
public abstract class BaseUIActivity extends BaseActivity {
    protected LayoutInflater inflater;
    protected TitleView titleView;
    protected LoadErrLayout errorLayout;
    /**
     * Set true in showProgress and false in dismissProgress, even when the activity is finishing
     * and no dialog is shown or cancelled.
     */
    protected boolean isLoading = false;
    private LoadingView loadingView;
    private LoadingLayout loadingLayout;
    private LoadingDialog2 progressDialog;

    /**
     * Used by both title buttons and dispatches on view id, so only views with the ids bar_left
     * and bar_right trigger a hook.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.bar_left:
                onLeftClick();
                break;
            case R.id.bar_right:
                onRightClick();
                break;
            default:
                break;
            }

        }
    };

    /**
     * Builds the shared frame. The TitleView goes into frame_title, and the view returned by
     * createBodyView goes into frame_body. The subclass hook is called while the content view is
     * being set up.
     */
    @Override
    protected void initContentView() {
        // The inflater is assigned before createBodyView is called, so subclasses can use it to
        // build their body.
        this.inflater = LayoutInflater.from(this);
        View container = inflater.inflate(R.layout.faq_container, null);
        setContentView(container);
        LinearLayout titleLayout = (LinearLayout) container.findViewById(R.id.frame_title);
        titleView = new TitleView(this);
        titleLayout.addView(titleView.getView());
        titleView.setButtonClickListener(clickListener);
        errorLayout = (LoadErrLayout) container.findViewById(R.id.LoadErrLayout);
        loadingLayout = (LoadingLayout) container.findViewById(R.id.LoadingLayout);
        loadingView = (LoadingView) container.findViewById(R.id.faq_LoadingView);
        LinearLayout bodyLayout = (LinearLayout) container.findViewById(R.id.frame_body);
        View content = createBodyView();
        bodyLayout.addView(content);
    }

    /**
     * 创建页面主体内容
     */
    protected abstract View createBodyView();

    @Override
    protected void initViews() {

    }

    @Override
    protected void releaseResources() {

    }

    protected void onLeftClick() {

    }

    protected void onRightClick() {

    }

    public void showProgress(String message) {
        isLoading = true;
        // Any earlier dialog is cancelled before a new one is created, so at most one dialog is
        // tracked. While the activity is finishing, nothing is shown.
        if (activity != null && !this.isFinishing()) {
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            progressDialog = new LoadingDialog2(activity,R.style.MyDialogStyle,R.layout.custom_progress_dialog);
            progressDialog.show();
            progressDialog.setMessage(message);
        }
    }

    public void dismissProgress() {
        isLoading = false;
        // While the activity is finishing, the dialog is not cancelled here and the reference is
        // kept.
        if (activity != null && progressDialog != null && !this.isFinishing()) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }

}
