/*
 * Runs the login screen. The form fragment hands a LocalUser to login(), which checks the input
 * and then either sends an online login through LoginDataController or falls back to checking the
 * locally stored user. Online replies reach loginCallback and are sorted by result code in
 * handleLoginResponse; offline results reach dataCallback. Both success paths set the session in
 * PageExtra, start the watchdog and push service, broadcast the login and call navigateAfterLogin
 * to pick the next screen. The helpers and the WX receiver are set up in initData and released in
 * onDestroy.
 */
package com.obdera.medfy.phone.login;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.obdera.cdel.datamanager.CdelDataService;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.analysis.BaseTokenFetcher;
import com.obdera.frame.analysis.WatchDogThread;
import com.obdera.frame.data.LoadCallback;
import com.obdera.frame.db.DatabaseHelper;
import com.obdera.frame.extra.AppPreferenceUtil;
import com.obdera.frame.log.Logger2;
import com.obdera.frame.utils.DateUtils;
import com.obdera.frame.utils.NetworkUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;
import com.obdera.medfy.phone.app.entity.LoginTimesApi;
import com.obdera.medfy.phone.app.request.DataType;
import com.obdera.medfy.phone.app.request.ListLoader;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.service.JpushService;
import com.obdera.medfy.phone.app.service.SyncService;
import com.obdera.medfy.phone.app.ui.BaseTitleActivity;
import com.obdera.medfy.phone.app.ui.ModelApplication;
import com.obdera.medfy.phone.app.ui.TabMainActivity;
import com.obdera.medfy.phone.app.ui.widget.ResultCallback;
import com.obdera.medfy.phone.app.util.ExamLoader;
import com.obdera.medfy.phone.course.entity.CourseInfo;
import com.obdera.medfy.phone.course.ui.ReportActivity;
import com.obdera.medfy.phone.course.db.CourseTimeHelper;
import com.obdera.medfy.phone.login.entity.LocalUser;
import com.obdera.medfy.phone.login.entity.WxLoginInfo;
import com.obdera.medfy.phone.login.extra.LoginDataController;
import com.obdera.medfy.phone.login.util.AlterUtil;
import com.obdera.medfy.phone.login.util.LoginDialogUtil;
import com.obdera.medfy.phone.login.util.LoginRequestCallback;
import com.obdera.medfy.phone.login.widget.LoginFormView;
import com.obdera.medfy.phone.personal.util.ExitHelper;
import com.obdera.medfy.phone.shopping.ui.ChooseSubjectAndCourseActivity;
import com.obdera.medfy.phone.shopping.ui.MajorAreaListActivity;

import java.util.Date;
import java.util.List;

public class LoginActivity extends BaseTitleActivity implements
        LoginRequestCallback<LocalUser> {
    
    /**
     * Besides logging, this is the tag under which releaseResources cancels pending requests.
     */
    private static final String TAG = LoginActivity.class.getSimpleName();
    private LoginFormView loginFormView;
    private WXLoginReceiver wxReceiver;
    private AlterUtil alterUtil;
    private LoginDialogUtil dialogUtil;
    /**
     * Copied from the last submitted form in handleLoginInput and reused by doLogin, the offline
     * fallback, response handling and the retry after a token refresh.
     */
    private String username;
    private String password;
    private LoginDataController dataController;
    /**
     * Holds the server time delivered to responseTimeCallback; releaseResources replaces it with
     * the local date only when it holds an empty string.
     */
    private String responseTime;
    /**
     * Read from the "key_intent" extra; openDefaultPage acts only on "value_course_buy" and
     * "value_course_report".
     */
    private String intentKey;
    /**
     * When this is "CreditActivity", a successful online login sends a broadcast and finishes
     * instead of navigating.
     */
    private String fromSource;
    /**
     * Taken from the "CLASS_EXTRA" extra; when it is non-null, navigateAfterLogin opens it and
     * finishes instead of its default pages.
     */
    private Class<?> targetClass;
    private String logoutExtra;

    /**
     * A non-empty "KICK_LOGOUT" extra makes initData show the offline dialog with watchDogMessage
     * as its text.
     */
    private String kickLogout = null;
    private String watchDogMessage = null;

    /**
     * Receives the result of the online login started in doLogin, and both branches dismiss the
     * progress shown there. onSuccess returns early when alterUtil is null, which happens once
     * releaseResources has run; onFailure falls back to loginWithServer.
     */
    private ResultCallback<ContentValues> loginCallback = new ResultCallback<ContentValues>() {
        @Override
        public void onSuccess(ContentValues values) {
            if (alterUtil == null) return;
            alterUtil.dismissProgress();
            LoginActivity.this.handleLoginResponse(values);
        }
        @Override
        public void onFailure() {
            if(activity==null||isFinishing()) return;
            alterUtil.dismissProgress();
            loginWithServer();
        }

    };
    /**
     * Receives the outcome of the offline check. On success it sets the same session fields as the
     * online path, navigates with from 0 so no SyncService is started, and always enables watchdog
     * repeats, while the online path reads that setting from preferences.
     */
    private LoginDataController.LoginListener dataCallback = new LoginDataController.LoginListener() {
        @Override
        public void onSuccess(LocalUser user) {
            alterUtil.showImageToast(R.drawable.course_label02zc,
                    R.string.login_success_local);
            PageExtra.setUid(user.getUid());
            PageExtra.setKey(username);
            PageExtra.setLogin(true);
            AppPreferenceUtil.setUid(user.getUid());
            navigateAfterLogin(0);
            // 登录成功后打开看门狗线程
            WatchDogThread wtd = ((ModelApplication) getApplication())
                    .getAnalysis();
            wtd.setPeriod(120000L);
            wtd.setRepeatEnabled(true);
            wtd.start();
            
            sendBroadcast(new Intent("com.obdera.medfy.phone.Login"));
            startPushService();
        }

        @Override
        public void onFailure() {
            // The failure message depends on connectivity: with a network the local credentials
            // were rejected, without one a no-internet toast is shown.
            if(NetworkUtils.isNetworkAvailable(activity)){
                alterUtil.showTip(R.string.login_error_local);
            }else{
                alterUtil.showImageToast(R.drawable.course_labelzy,
                        R.string.global_no_internet);
            }
        }
    };
    /**
     * Registered through setSendCodeCallback after an online login succeeds; it stores the server
     * time as the last refresh time of the current uid, and a null value is logged as a failure.
     */
    private ResultCallback<String> responseTimeCallback = new ResultCallback<String>() {
        @Override
        public void onSuccess(String responseTime) {
            if (responseTime == null) {
                Logger2.error(TAG, "获取服务器时间失败");
            } else {
                LoginActivity.this.responseTime = responseTime;
                Logger2.info(TAG, "response_time:" + LoginActivity.this.responseTime);
                MedfyPreferences.getInstance().setLastFreshTime(PageExtra.getUid(), responseTime);
                Logger2.info(TAG, "response_time sp:" + MedfyPreferences.getInstance().getLastFreshTime(PageExtra.getUid()));
            }

        }

        @Override
        public void onFailure() {
            Logger2.error(TAG, "获取服务器时间失败");
        }
    };

    /**
     * Registered in initData for the WX_OPENID_SUCSS action. When the serialized "wxdate" extra
     * carries a non-empty openid, it opens the binding page; an empty openid is only logged.
     */
    public class WXLoginReceiver extends BroadcastReceiver {
        private final String logTag = "WXLoginReceiver";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("android.intent.action.WX_OPENID_SUCSS".equals(action)) {
                WxLoginInfo wxdate = (WxLoginInfo) intent
                        .getSerializableExtra("wxdate");
                if (!TextUtils.isEmpty(wxdate.getOpenId())) {// 如果有openid去绑定
                    openBindingPage(context);
                } else {
                    Logger2.error(logTag, "openid is empty");
                }
            }
        }

        private void openBindingPage(Context context) {
            Intent intent = new Intent(context, LoginBindingActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            // Finishing here keeps the login screen from staying behind the binding page.
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The form fragment is shown through replaceFragment; this activity answers it through the
        // LoginRequestCallback methods login and onFinish.
        loginFormView = new LoginFormView();
        getTitleView().setText(R.string.site_name);
        getTitleView().setTextSize(20);
        getRightView().setText(R.string.register_title);
        getRightView().setBackgroundDrawable(null);
        // The right title button is reused as the register entry.
        getRightView().setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                openRegister();
            }
        });
        replaceFragment(loginFormView);
    }
    
    @Override
    protected void initData() {
        alterUtil = new AlterUtil(activity);
        dataController = new LoginDataController(activity);
        wxReceiver = new WXLoginReceiver();
        dialogUtil = new LoginDialogUtil(activity);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.WX_OPENID_SUCSS");
        // Unregistered in onDestroy, which checks wxReceiver for null first.
        registerReceiver(wxReceiver, intentFilter);
        
        fromSource = getIntent().getStringExtra("from");
        intentKey = getIntent().getStringExtra("key_intent");
        logoutExtra = getIntent().getStringExtra("EXTRA_LOGOUT");
        kickLogout = getIntent().getStringExtra("KICK_LOGOUT");
        watchDogMessage = getIntent().getStringExtra("WatchDog_message");
        // Null when the launching intent carries no "CLASS_EXTRA".
        targetClass = (Class<?>) getIntent().getSerializableExtra("CLASS_EXTRA");
        if(!TextUtils.isEmpty(kickLogout)){
            dialogUtil.showOfflineDialog(watchDogMessage);
        }
        
    }
    
    @Override
    protected void initListeners() {
    }
    
    /**
     * Checks the username first, then the password; an empty or null field gets focus and a tip,
     * and nothing is sent. With both filled, an available network selects the online login and no
     * network selects the offline check. For example, "amy" with an empty password focuses the
     * password field.
     */
    private void handleLoginInput(LocalUser user) {
        username = user.getUserName();
        password = user.getPassword();
        if (username != null && !username.equals("")) {
            if (password != null && !password.equals("")) {
                if (NetworkUtils.isNetworkAvailable(activity)) {
                    doLogin();
                } else {
                    loginWithServer();
                }
            } else {
                loginFormView.focusPassword();
                alterUtil.showTip(
                        R.string.login_input_password);
            }
        } else {
            loginFormView.focusUserName();
            alterUtil.showTip(R.string.login_input_username);
        }
    }
    
    /**
     * The progress shown here is dismissed in both callbacks of loginCallback.
     */
    private void doLogin() {
        alterUtil.showProgress(getString(R.string.login_being_now));
        dataController.setListener(loginCallback);
        dataController.login(ModelApplication.appContext, username,
                password, alterUtil);
    }
    /**
     * Checks the credentials against the stored uid unless preferences mark the user as logged
     * out. In that case only a no-internet toast can appear, and nothing else happens when a
     * network is present.
     */
    private void loginWithServer() {
        if (MedfyPreferences.getInstance().isLogout()) {
            if(!NetworkUtils.isNetworkAvailable(activity)){
                alterUtil.showImageToast(R.drawable.course_labelzy,
                        R.string.global_no_internet);
            }
        } else {
            dataController.setLocalLoginListener(dataCallback);
            dataController.loginOffline(AppPreferenceUtil.getUid(), username, password);
        }
    }
    
    /**
     * Sorts the online reply by its "code" string. Code "0" runs the full success sequence; the
     * negative codes listed below show a toast or open ResetDeviceActivity; "101" fetches a new
     * token and repeats doLogin with the same credentials. A null reply or any other code falls
     * back to loginWithServer, so "-7", for instance, ends in the offline check.
     */
    private void handleLoginResponse(ContentValues result) {
        if (result != null) {
            String code = (String) result.get("code");
            if ("0".equals(code)) {
                dataController.saveLoginInfo(result,username);
                dataController.requestServerUrl(activity);
                dataController.setSendCodeCallback(responseTimeCallback);
                // The uid comes from the server reply, so the local user later used by the offline
                // check matches this account.
                dataController.saveLocalUser((String) result.get("uid"),
                        password, username);
                LoginTimesApi.requestLoginTimes(ModelApplication.appContext);

                // 登陆成功发送广播
                sendBroadcast(new Intent("com.obdera.medfy.phone.Login"));
                startPushService();
                
                ExamLoader.loadMyExam(activity, null);
                
                // 登录成功后打开看门狗线程
                WatchDogThread wtd = ((ModelApplication) getApplication())
                        .getAnalysis();
                wtd.setPeriod(120000L);
                // Unlike the offline path, repeats here follow the watchdog setting stored in
                // preferences.
                wtd.setRepeatEnabled(MedfyPreferences.getInstance().isWatchDogEnabled());
                wtd.start();
                
                sendBroadcast(new Intent("personalActivity"));
                ExitHelper.syncProfile(this);
                
                sendBroadcast(new Intent(CdelDataService.ACTION));

                // Only this branch skips navigateAfterLogin, so no SyncService or subject handling
                // runs for this source.
                if("CreditActivity".equals(fromSource)){
                    sendBroadcast(new Intent("com.obdera.chinaacc.phone.duiba"));
                    finish();
                }else{
                    navigateAfterLogin(1);
                }
            } else if ("-4".equals(code)) {
                loginFormView.focusUserName();
                alterUtil.showTimedToast(R.string.login_error_pass,
                                Toast.LENGTH_SHORT);
            } else if ("-1".equals(code)) {
                // 密码错误
                loginFormView.focusPassword();
                alterUtil.showTimedToast(R.string.login_error_psw,
                        Toast.LENGTH_SHORT);
            } else if ("-5".equals(code)) {
                // 用户名不存在
                loginFormView.focusUserName();
                
                alterUtil.showTimedToast(R.string.login_error_username,
                        Toast.LENGTH_SHORT);
            } else if("-12".equals(code)){//该用户在其它手机登录,清除设备号
                Intent intent = new Intent(this, ResetDeviceActivity.class);
                intent.putExtra("userName", username);
                startActivity(intent);
            } else if ("-14".equals(code)) {
                alterUtil.showTimedToast(R.string.loign_fill,
                        Toast.LENGTH_SHORT);
            } else if("-18".equalsIgnoreCase(code)){// 手机端绑定了设备号
                Intent intent = new Intent(this, ResetDeviceActivity.class);
                intent.putExtra("userName", username);
                startActivity(intent);
            } else if ("-19".equals(code)) {
                alterUtil.showTimedToast(R.string.login_error,
                        Toast.LENGTH_SHORT);
            } else if("101".equals(code)){
                // 重新获取token后再登录
                new BaseTokenFetcher() {
                    @Override
                    public void onTokenReceived() {
                        doLogin();
                    }
                }.requestToken(this);
            } else {
                loginWithServer();
            }
        } else {
            loginWithServer();
        }
    }

    /**
     * Chooses the screen after login. from is 1 on the online path and 0 on the offline one, and
     * only 1 starts SyncService. With stored course values whose subject is not yet selected for
     * the uid, the subject is written to PageExtra and the main page is reached through
     * goToMainPage. With a selected subject or no course values, openDefaultPage decides. In every
     * branch a non-null targetClass takes precedence.
     */
    private void navigateAfterLogin(int from){
        // 登录成功以后选择科目
        ContentValues subject = dataController.getCourseValues();
        if (subject != null) {
            String subjectId = subject.getAsString("subjectid");
            String boardID = subject.getAsString("boardid");
            String subjectName = subject.getAsString("subjectname");
            if (!CourseTimeHelper.isSubjectSelected(subjectId, PageExtra.getUid())) {
                PageExtra.setSubjectId(subjectId);
                PageExtra.setBid(boardID);
                PageExtra.setSubjectName(subjectName);
                PageExtra.setSubjectSelected(CourseTimeHelper.isSubjectSelected(subjectId,
                        PageExtra.getUid()));

                // 跳转到最后页面
                if (hasTargetClass()) {
                    startActivity(new Intent(activity, targetClass));
                    finish();

                } else {
                    goToMainPage();
                }
                // Here the sync service starts after navigation has begun; in the branch without
                // course values it starts first.
                if (from == 1) {
                    startSyncService();
                }

            } else {
                if (hasTargetClass()) {
                    startActivity(new Intent(activity, targetClass));
                    finish();
                } else {
                    openDefaultPage();
                }
            }
        }else{
            if (from == 1) {
                startSyncService();
            }
            if (hasTargetClass()) {
                startActivity(new Intent(activity, targetClass));
                finish();
            } else {
                openDefaultPage();
            }
        }
    }
    
    private boolean hasTargetClass(){
        return targetClass != null;
    }
    
    /**
     * 开始备份同步
     */
    private void startSyncService() {
        Intent intent = new Intent(activity, SyncService.class);
        activity.startService(intent);
    }
    
    /**
     * 先更新科目，然后跳到首页
     */
    private void goToMainPage(){
        syncAndOpenMain();
    }
    
    /**
     * 选择要打开的页面
     */
    private void openDefaultPage() {
        // A non-null intentKey with any other value than the two handled ones opens nothing.
        // Without a key, existing selected subjects lead straight to TabMainActivity, while an
        // empty list goes through syncAndOpenMain so subjects are fetched first.
        if (intentKey != null) {
            if ("value_course_buy".equals(intentKey)) {
                // 去商城
                openMajorCourse();
            } else if ("value_course_report".equals(intentKey)) {
                // 查看报告
                startTargetActivity(ReportActivity.class);
            }
        } else {
            int size = CourseTimeHelper.getSelectedSubjects(
                    PageExtra.getUid()).size();
            if (size > 0) {
                ((ModelApplication) getApplicationContext()).getAppCallback().finishActivity(LoginActivity.class);
                Intent intent = new Intent();
                intent.putExtra("fromSplash", true);
                intent.setClass(this, TabMainActivity.class);
                // The same result code is set by syncAndOpenMain and openRegister before they
                // start their next screen.
                setResult(131075);
                startActivity(intent);
                finish();
            } else {
                syncAndOpenMain();
            }
        }
    }

    private void startTargetActivity(Class<?> cls) {
        startActivity(new Intent(activity, cls));
    }

    /**
     * Cancels requests tagged with TAG and drops loginFormView and alterUtil, which is why
     * loginCallback.onSuccess checks alterUtil for null.
     */
    protected void releaseResources() {
        BaseApplication.getInstance().cancelRequests(TAG);
        if ("".equals(responseTime)) {
            responseTime = DateUtils.formatDate(new Date());
            MedfyPreferences.getInstance().setLastFreshTime(
                    PageExtra.getUid(), responseTime);
            Logger2.info(TAG, "time sp:" + MedfyPreferences.getInstance().getLastFreshTime(PageExtra.getUid()));
        }
        loginFormView = null;
        alterUtil = null;
    }

    @Override
    protected void initViews() {
    }

    private void startPushService(){
        // The push service is started only while a network is available, so an offline login may
        // skip it.
        if(NetworkUtils.isNetworkAvailable(getApplicationContext())){
            startService(new Intent(getApplicationContext(), JpushService.class));
        }
    }

    @Override
    public void login(LocalUser localUser){
        handleLoginInput(localUser);
    }

    @Override
    public void onLoginCompleted(LocalUser localUser) {
    }

    @Override
    public void onFinish() {
        // onFinish from the form opens the retrieve-password page.
        openRetryPassword();
    }

    @Override
    protected void onDestroy() {
        if (wxReceiver != null) {
            unregisterReceiver(wxReceiver);
        }
        releaseResources();
        super.onDestroy();
    }
    /**
     * 去专业商城
     */
    private void openMajorCourse() {
        // Stays -1 when PageExtra.getMid() cannot be parsed. Mid 65 opens MajorAreaListActivity,
        // any other parsed value such as 12 opens ChooseSubjectAndCourseActivity, and -1 only logs
        // an error.
        int mId = -1;
        try {
            mId = Integer.valueOf(PageExtra.getMid());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (65 == mId) {
            Intent intent = new Intent(activity,
                    MajorAreaListActivity.class);
            intent.putExtra("Major_Id", mId);
            startActivity(intent);
        } else if (-1 != mId) {
            Intent intent = new Intent(activity,
                    ChooseSubjectAndCourseActivity.class);
            intent.putExtra("Major_Id", mId);
            startActivity(intent);
        } else {
            Log.e("shop", "major id 错误!");
        }
    }

    /**
     * 注册界面
     */
    private void openRegister(){
        Intent registerIntent = new Intent(activity, RegisterWebActivity.class);
        setResult(131075);
        startActivity(registerIntent);
        // Slides the register page in from the left with no exit animation for this screen.
        overridePendingTransition(R.anim.activity_left_in, 0);
    }

    /**
     * 忘记密码界面
     */
    private void openRetryPassword(){
        Intent intent = new Intent(activity, LoginRetryPwsActivity.class);
        startActivity(intent);
    }

    /**
     * Loads the subject list and marks each subject as selected for the current uid, then opens
     * TabMainActivity and finishes. The writes run in one transaction: an exception skips
     * setTransactionSuccessful, so none of them is kept, yet navigation still proceeds. A load
     * error does nothing, and the login screen stays open.
     */
    public void syncAndOpenMain(){
        final ListLoader loader = new ListLoader<CourseInfo>(DataType.Subject);
        loader.setCallback(new LoadCallback() {
            @Override
            public void onSuccess() {
                List<CourseInfo> subjectList = (List<CourseInfo>) loader.getResult();
                DatabaseHelper.getInstance().beginTransaction();
                try {
                    for (CourseInfo subject : subjectList) {
                        CourseTimeHelper.saveSubject(
                                subject.getSubjectId(),
                                PageExtra.getUid(), true);
                    }
                    DatabaseHelper.getInstance().setTransactionSuccessful();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    DatabaseHelper.getInstance().endTransaction();
                }
                PageExtra.setSubjectSelected(true);
                Intent intent = new Intent();
                intent.putExtra("fromSplash", true);
                intent.setClass(
                        LoginActivity.this,
                        TabMainActivity.class);
                setResult(131075);
                startActivity(intent);
                finish();
            }

            @Override
            public void onError(Throwable e) {
            }
        });
        loader.load();
    }
}
