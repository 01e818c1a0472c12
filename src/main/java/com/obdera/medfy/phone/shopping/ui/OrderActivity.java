/*
 * Loads a course order for the course ids passed in the intent and shows it. It sends any vouchers
 * from the intent along with the request as JSON. It then offers several payment channels whose
 * task callbacks all end in one of two outcomes. Success calls showOpening, which shows a loading
 * view and after 1800 ms posts message 10 to mHandler; the handler clears the local course data,
 * re-adds the ids to the cart and reloads subjects, then posts 15 to show a dialog leading to the
 * home tab. Failure calls showPayError. The content, loading and error views are switched by three
 * helpers, and onDestroy drops pending handler messages and the WeChat receiver.
 */
package com.obdera.medfy.phone.shopping.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.analysis.util.AppInfo;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.extra.ConfigManager;
import com.obdera.frame.log.Logger2;
import com.obdera.frame.utils.DeviceUtils2;
import com.obdera.frame.utils.NetworkUtils;
import com.obdera.frame.utils.ViewUtils;
import com.obdera.frame.widget.DialogUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;
import com.obdera.medfy.phone.app.ui.widget.LoadErrLayout;
import com.obdera.medfy.phone.app.ui.widget.LoadingLayout;
import com.obdera.medfy.phone.course.ui.CourseActivity;
import com.obdera.medfy.phone.personal.widget.ClickThrottle;
import com.obdera.medfy.phone.shopping.cart.CartItem;
import com.obdera.medfy.phone.shopping.cart.LoginShoppingCart;
import com.obdera.medfy.phone.shopping.cart.ShoppingCart;
import com.obdera.medfy.phone.shopping.data.ShoppingDbHelper;
import com.obdera.medfy.phone.shopping.data.ShoppingDbParsableHelper;
import com.obdera.medfy.phone.shopping.bean.CourseOrderInfo;
import com.obdera.medfy.phone.shopping.bean.Voucher;
import com.obdera.medfy.phone.shopping.service.PayStatusChecker;
import com.obdera.medfy.phone.shopping.service.AlipaySignRequest;
import com.obdera.medfy.phone.shopping.service.OrderDetailFetcher;
import com.obdera.medfy.phone.shopping.service.PaymentSender;
import com.obdera.medfy.phone.shopping.service.SubjectLoader;
import com.obdera.medfy.phone.shopping.service.TransactionRequest;
import com.obdera.medfy.phone.shopping.task.CourseBuyTask;
import com.obdera.medfy.phone.shopping.task.OrderTask;
import com.obdera.medfy.phone.shopping.util.ShoppingNavigator;
import com.obdera.medfy.phone.shopping.util.ShoppingToast;
import com.obdera.medfy.phone.shopping.widget.OrderWidget24;
import com.obdera.medfy.phone.shopping.widget.PayBtnsBar;
import com.obdera.pay.CardPayTask;
import com.obdera.pay.alipay.AliPayTask;
import com.obdera.pay.task.AccountPayTask;
import com.obdera.pay.task.UnionPayTask;
import com.obdera.pay.wxpay.PayCallback;
import com.obdera.pay.wxpay.WxPayTask;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the listener for order loading and for the account, UnionPay, card and Alipay payment
 * tasks. Several of these callbacks share the same two outcome paths.
 */
public class OrderActivity extends BaseActivity implements OrderTask.OrderCallback, CardPayTask.CardPayListener,
		AccountPayTask.AccountPayListener, UnionPayTask.UnionPayListener, AliPayTask.AliPayListener {

	/**
	 * Self-reference set in initData; showProgress and dismissProgress do nothing while it is
	 * still null.
	 */
	private OrderActivity orderActivity;
	private OrderWidget24 orderWidget;
	// 优惠劵
	private ArrayList<Voucher> vouchers;
	// 选择的课程
	private String selectCourse;
	private View contentView;

	private TextView leftButton;
	private TextView titleTextView;

	/**
	 * Amount string from the loaded order, passed to every payment request; it stays null until
	 * onOrderLoaded runs, and the WeChat button does nothing while it is empty.
	 */
	private String orderMoney;
	private PayBtnsBar payBtnsBar;
	private LoadingLayout loadingLayout;
	private LoadErrLayout loadErrLayout;
	private ProgressDialog progressDialog;

	/**
	 * Kept as a field because onActivityResult calls verifyPayment on it once the UnionPay result
	 * comes back.
	 */
	protected UnionPayTask unionPayTask;

	/**
	 * Built on first use and reused; its title is fixed at creation.
	 */
	private AlertDialog subjectFaultDialog;

	/**
	 * Built on first use and reused, so a message passed on a later call does not change the
	 * title.
	 */
	private AlertDialog openCourseDialog;

	/**
	 * At most one is registered: each WeChat click replaces it, and it unregisters itself after
	 * the first matching broadcast and again in onDestroy.
	 */
	private WxPayResultReceiver wxPayReceiver;
	/**
	 * Null when the intent carries no voucher bundle, the list is empty, or building the JSON
	 * failed.
	 */
	private String voucherJson;

	/**
	 * Removing pending messages keeps a delayed message 10 from running submitCourseBuy after the
	 * activity is gone.
	 */
	@Override
	protected void onDestroy() {
		if (wxPayReceiver != null) {
			LocalBroadcastManager.getInstance(this.getApplicationContext()).unregisterReceiver(wxPayReceiver);
		}
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	/**
	 * Matches only the action built from the package name plus ".action.WXPayResult". A missing
	 * "WXPayResult" extra reads as false and so counts as a failed payment.
	 */
	class WxPayResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && intent.getAction().equals(getPackageName() + ".action.WXPayResult")) {
				boolean wxPayResult = intent.getBooleanExtra("WXPayResult", false);
				if (wxPayResult) {
					showOpening();
				} else {
					showPayError();
				}
				if (wxPayReceiver != null) {
					LocalBroadcastManager.getInstance(OrderActivity.this.getApplicationContext())
							.unregisterReceiver(wxPayReceiver);
				}
			}
		}
	}

	@Override
	protected void initContentView() {
		setContentView(R.layout.shopping_order_layout);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadIntentData();

	}

	/**
	 * "selectCourse" holds comma-separated course ids (submitCourseBuy splits it on commas); a
	 * missing or empty value shows the error view and sends no request.
	 */
	private void loadIntentData() {

		selectCourse = getIntent().getStringExtra("selectCourse");
		Bundle bundle = this.getIntent().getBundleExtra("cartData");
		if (bundle != null) {
			vouchers = (ArrayList<Voucher>) bundle.getSerializable("voucherData");
			voucherJson = buildVoucherJson(vouchers);
			Log.i("request", "优惠券=" + voucherJson);
		}
		if ("".equals(selectCourse) || selectCourse == null) {
			showError(null);
		} else {
			requestOrder(selectCourse);
		}
	}

	/**
	 * When offline, only a warning toast is shown and the current view is left as it is. Otherwise
	 * OrderTask reports back through onOrderLoaded or onOrderLoadFailed, and voucherJson may be
	 * null.
	 */
	private void requestOrder(String selectCourse) {
		if (NetworkUtils.isConnected(OrderActivity.this)) {
			if (selectCourse != null && selectCourse.length() > 0) {
				showLoading(null);
				OrderDetailFetcher orderDetailFetcher = new OrderDetailFetcher(PageExtra.getUid(), voucherJson,
						selectCourse, orderActivity);
				OrderTask task = new OrderTask(orderDetailFetcher);
				task.setListener(this);
				task.start();
			}

		} else {
			ShoppingToast.showWarning(getApplicationContext(), ShoppingToast.WarningType.NET_WARN);
		}
	}

	@Override
	protected void releaseResources() {
	}

	@Override
	protected void initEvents() {
		// Message 10 comes from scheduleRefresh and message 15 from a successful CourseBuyTask;
		// when offline, message 10 returns to the content view and shows a warning, so the course
		// is not opened.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 10:
					if (NetworkUtils.isConnected(orderActivity)) {
						submitCourseBuy();
						// Notifies observers of CourseActivity.CHANGE_URI right away, while
						// CourseBuyTask is still running.
						getContentResolver().notifyChange(CourseActivity.CHANGE_URI, null);
						break;
					}
					showContent();
					ShoppingToast.showWarning(getApplicationContext(), ShoppingToast.WarningType.NET_WARN);
					break;
				case 15:
					showContent();
					showOpenCourseDialog(getResources().getString(R.string.buy_open_course));
					break;
				default:
					showContent();
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	@Override
	protected void initListeners() {
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OrderActivity.this.finish();
			}
		});

		// Throttled against fast repeat clicks; the result arrives through the AccountPayListener
		// methods implemented here.
		payBtnsBar.setAccountPayListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ClickThrottle.isFastClick()) {
					showLoading(null);
					AccountPayTask accountPayTask = new AccountPayTask(new PayStatusChecker(PageExtra.getUid(),
							OrderActivity.this.orderActivity));
					accountPayTask.setListener(OrderActivity.this);
					accountPayTask.start();
				}
			}
		});

		// Uses a 1500 ms throttle; the signing request carries orderMoney and a fixed 0.
		payBtnsBar.setAliPayListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// 友盟支付页面分析
				if (!ClickThrottle.isFastClick(1500)) {
					MobclickAgent.onEvent(OrderActivity.this, "Payfor_ZF");
					Logger2.info(TAG, "支付宝支付,正在获取签名...");
					AliPayTask aliPayTask = new AliPayTask(OrderActivity.this, new AlipaySignRequest(OrderActivity.this,
							"", orderMoney, 0));
					aliPayTask.setListener(OrderActivity.this);
					aliPayTask.start();
				}
			}
		});

		// No throttle here; the web activity receives the amount as "orderMoneyStr" and is started
		// without asking for a result.
		payBtnsBar.setAliFQPayListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent aliIntent = new Intent(orderActivity, AliFQPayWebActivity.class);
				aliIntent.putExtra("orderMoneyStr", orderMoney);
				startActivity(aliIntent);

			}
		});

		// The progress dialog shown here stays up until onProgressDone, onPayFailed or
		// onActivityResult dismisses it.
		payBtnsBar.setUnionPayListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// 友盟支付页面分析
				if (!ClickThrottle.isFastClick(1500)) {
					MobclickAgent.onEvent(OrderActivity.this, "Payfor_YL");
					showProgress(getResources().getString(R.string.global_loading));
					unionPayTask = new UnionPayTask(OrderActivity.this, new TransactionRequest(
							getApplicationContext(), PageExtra.getSid(), "", orderMoney));
					unionPayTask.setListener(OrderActivity.this);
					unionPayTask.start();
				}
			}
		});

		// Pays with the user id and device token through PaymentSender; results arrive through the
		// CardPayListener methods.
		payBtnsBar.setCardPayListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ClickThrottle.isFastClick()) {
					MobclickAgent.onEvent(OrderActivity.this, "Payfor_XX");
					CardPayTask cardPayTask = new CardPayTask(OrderActivity.this, new PaymentSender());
					cardPayTask.setListener(OrderActivity.this);
					cardPayTask.pay(PageExtra.getUid(), PageExtra.getDeviceToken());
				}
			}
		});

		payBtnsBar.setWXPayListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(OrderActivity.this, "Payfor_WX");
				// The receiver is registered before the task starts so the result broadcast cannot
				// be missed. Any previous receiver is removed first, so only one is listening.
				if (!TextUtils.isEmpty(orderMoney)) {
					IntentFilter filter = new IntentFilter();
					filter.addAction(getPackageName() + ".action.WXPayResult");
					if (wxPayReceiver != null) {
						LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(wxPayReceiver);
					}
					wxPayReceiver = new WxPayResultReceiver();
					LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(wxPayReceiver, filter);

					String appId = ConfigManager.getInstance().getConfig().getProperty("wxappid");
					String environment = ConfigManager.getInstance().getConfig().getProperty("courseapi");
					String wxPath = ConfigManager.getInstance().getConfig().getProperty("WX_PAY_REQUEST");
					String key = ConfigManager.getInstance().getConfig().getProperty("PERSONAL_KEY3");

					// Disables the WeChat button and shows a spinner while the request runs, then
					// restores both when it finishes.
					PayCallback payCallback = new PayCallback() {

						@Override
						public void onStart() {
							payBtnsBar.wxPayButton.setClickable(false);
							showProgress(getResources().getString(R.string.global_loading));
						}

						@Override
						public void onFinish() {
							payBtnsBar.wxPayButton.setClickable(true);
							dismissProgress();
						}
					};
					String platformSource = AppInfo.getPlatformSource(orderActivity);
					MedfyPreferences.getInstance().getWebSite();
					String sessionToken = MedfyPreferences.getInstance().getToken();
					// The request URL is the courseapi property joined with WX_PAY_REQUEST. The
					// rest, in order, are the key, session id, amount, session token, a fixed "1"
					// and the platform source.
					new WxPayTask(getApplicationContext(), appId, payCallback).execute(environment + wxPath, key,
							PageExtra.getSid(), orderMoney, sessionToken, "1", platformSource);
				}
			}
		});

		payBtnsBar.setFQPayListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(orderActivity, FQPayWebActivity.class);
				intent.putExtra("orderMoneyStr", orderMoney);
				// Request code 0x12c is 300; onActivityResult does not check the request code and
				// reacts only to a "pay_result" extra.
				startActivityForResult(intent, 0x12c);

			}
		});

	}

	@Override
	protected void initViews() {
		orderWidget = (OrderWidget24) findViewById(R.id.order_view);
		payBtnsBar = (PayBtnsBar) findViewById(R.id.paybtnbar);
		findViewById(R.id.rightButton).setVisibility(View.GONE);
		leftButton = (TextView) findViewById(R.id.leftButton);
		leftButton.setVisibility(View.VISIBLE);
		// Widens the back button's touch target by 100 pixels on its last side.
		ViewUtils.expandTouchArea(leftButton, 0, 0, 0, 100);

		titleTextView = (TextView) findViewById(R.id.titlebarTextView);
		titleTextView.setText("去交费");
		titleTextView.setVisibility(View.VISIBLE);
		contentView = findViewById(R.id.content);
		loadingLayout = (LoadingLayout) findViewById(R.id.loading);
		loadErrLayout = (LoadErrLayout) findViewById(R.id.loading_err);
	}

	@Override
	protected void initData() {
		orderActivity = this;
	}

	/**
	 * Two vouchers give {"voucherList":[{"voucherID":...,"isUse":...},{...}]}. A null or empty
	 * list, or any exception while building, returns null rather than an empty string.
	 */
	private String buildVoucherJson(List<Voucher> voucherList) {
		String json = "";
		if (voucherList != null && voucherList.size() > 0) {
			try {
				JSONObject obj = new JSONObject();
				JSONArray vouchers = new JSONArray();
				JSONObject voucher;
				for (Voucher v : voucherList) {
					voucher = new JSONObject();
					voucher.put("voucherID", v.getVoucherId());// 优惠券ID
					voucher.put("isUse", v.getIsUse());// 是否使用
					vouchers.put(voucher);
				}
				obj.put("voucherList", vouchers);
				json = obj.toString();
				Log.i("request", "优惠券json串=" + json);
			} catch (Exception e) {
				json = null;
				e.printStackTrace();
			}
		} else {
			json = null;
		}
		return json;
	}

	/**
	 * Runs the same empty-id check as loadIntentData before requesting the order again.
	 */
	@Override
	public void onRetry() {
		showContent();
		if ("".equals(selectCourse) || selectCourse == null) {
			showError(null);
		} else {
			requestOrder(selectCourse);
		}
	}

	@Override
	public void onCancel() {
		showContent();
	}

	private static final String TAG = OrderActivity.class.getSimpleName();

	/**
	 * These three helpers keep exactly one of the content, loading and error views visible.
	 */
	private void showContent() {
		loadErrLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
		contentView.setVisibility(View.VISIBLE);
	}

	private void showLoading(String loadingText) {
		if (null == loadingText) {
			loadingLayout.setLoadText(R.string.global_loading);
		} else {
			loadingLayout.setLoadText(loadingText);
		}
		loadErrLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		contentView.setVisibility(View.GONE);
	}

	/**
	 * Setting the field to null after cancelling makes repeated calls harmless.
	 */
	private void dismissProgress() {
		if (orderActivity == null || progressDialog == null) {
			return;
		}
		progressDialog.cancel();
		progressDialog = null;
	}

	/**
	 * Cancels any spinner already showing, so only one progress dialog exists at a time.
	 */
	private void showProgress(String progressMsg) {
		if (orderActivity == null) {
			return;
		}
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
		}
		progressDialog = DialogUtils.createSpinnerDialog(this, progressMsg);
		progressDialog.show();
	}

	private void showError(String errmsg) {
		// Retry reads "selectCourse" from the intent again instead of trusting the field.
		loadErrLayout.setRetryListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectCourse = getIntent().getStringExtra("selectCourse");
				if ("".equals(selectCourse) || selectCourse == null) {
					showError(null);
				} else {
					requestOrder(selectCourse);
				}
			}
		});
		loadErrLayout.setLoadImage(R.drawable.load_err);
		if (errmsg == null) {
			loadErrLayout.setErrText(R.string.global_loading_error_retry);
		} else {
			loadErrLayout.setErrText(errmsg);
		}
		loadErrLayout.setVisibility(View.VISIBLE);
		loadingLayout.setVisibility(View.GONE);
		contentView.setVisibility(View.GONE);
	}

	/**
	 * Sends the user to the home tab using the activity as context, then closes this screen; used
	 * by the open-course dialog.
	 */
	private DialogInterface.OnClickListener finishListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			dialog.cancel();
			ShoppingNavigator.openHomeTab(orderActivity);
			OrderActivity.this.finish();
		}
	};

	/**
	 * Same as finishListener but uses the application context; used by the subject-fault dialog.
	 */
	private DialogInterface.OnClickListener finishAppListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			dialog.cancel();
			ShoppingNavigator.openHomeTab(getApplicationContext());
			OrderActivity.this.finish();
		}
	};

	/**
	 * 课程开通弹窗
	 */
	private void showOpenCourseDialog(String message) {
		if (openCourseDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(message);
			builder.setCancelable(false);
			builder.setNegativeButton("我的课程", finishListener);
			openCourseDialog = builder.create();
		}
		openCourseDialog.show();
	}

	/** 清空本地课程数据并重新加载已购课程 */
	private void submitCourseBuy() {
		// Clears the subject and course tables and this user's user_course rows before reloading
		// them.
		ShoppingDbParsableHelper shoppingDbParsableHelper = new ShoppingDbParsableHelper(this);
		shoppingDbParsableHelper.clearTable("subject");
		shoppingDbParsableHelper.clearTable("course");
		((ShoppingDbHelper) shoppingDbParsableHelper).deleteRows("user_course", "uid=?",
				new String[] { PageExtra.getUid() });

		if (!TextUtils.isEmpty(selectCourse)) {
			ShoppingCart shoppingCart = new LoginShoppingCart(this, PageExtra.getUid());
			// For "12,,34" the split gives "12", "" and "34"; the empty piece is skipped, so two
			// cart items are added.
			String[] allCids = selectCourse.split(",");
			if (allCids != null) {
				for (String cid : allCids) {
					if (!TextUtils.isEmpty(cid)) {
						CartItem cartItem = new CartItem();
						cartItem.setCourseId(cid);
						cartItem.setExtra("");
						shoppingCart.addItem(cartItem);
					}
				}
			}
		}

		String deviceId = DeviceUtils2.getDeviceId(getApplicationContext());
		// Success goes back through mHandler as message 15, while failure updates the views and
		// shows the fault dialog directly.
		CourseBuyTask task = new CourseBuyTask(new SubjectLoader(PageExtra.getSid(), deviceId, "1"));
		task.setListener(new CourseBuyTask.CourseBuyListener() {
			@Override
			public void onSuccess(Object result) {
				mHandler.sendEmptyMessage(15);
			}

			@Override
			public void onFailure(Object result) {
				showContent();
				showSubjectFaultDialog(R.string.course_subject_fault);
			}
		});
		task.start();
	}

	private void scheduleRefresh() {
		Message msg = new Message();
		msg.what = 10;
		// The 1800 ms delay comes before message 10 triggers submitCourseBuy.
		mHandler.sendMessageDelayed(msg, 1800);
	}

	private Handler mHandler;

	/**
	 * 课程专业弹窗
	 */
	private void showSubjectFaultDialog(int message) {
		if (subjectFaultDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(message);
			builder.setCancelable(false);
			builder.setNegativeButton("我的课程", finishAppListener);
			subjectFaultDialog = builder.create();
		}
		subjectFaultDialog.show();
	}

	/**
	 * 支付结果回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result carrying "pay_result" is handled here, whatever its request code. "success"
		// starts UnionPay verification on unionPayTask; "fail" and "cancel" both go to
		// onPayFailed. Any other value only dismisses the progress dialog.
		if (data != null) {
			Bundle bundle = data.getExtras();
			String unionPayResult = bundle.getString("pay_result");
			if (unionPayResult != null) {
				dismissProgress();
				if (unionPayResult.equalsIgnoreCase("success")) {
					showLoading(getResources().getString(R.string.buy_verify_union));
					unionPayTask.verifyPayment();
				} else if (unionPayResult.equalsIgnoreCase("fail")) {
					onPayFailed();
				} else if (unionPayResult.equalsIgnoreCase("cancel")) {
					onPayFailed();
				}
			}
		}
	}

	/**
	 * showContent runs before showLoading, so the screen ends on the loading view with the opening
	 * text.
	 */
	private void showOpening() {
		showContent();
		showLoading(getResources().getString(R.string.buy_opening_course));
		scheduleRefresh();
	}

	private void showPayError() {
		showContent();
		Toast.makeText(getApplicationContext(), getResources().getString(R.string.buy_pay_error), Toast.LENGTH_LONG).show();
	}

	/**
	 * Leads into the same opening flow as the other success callbacks, after closing the spinner.
	 */
	@Override
	public void initShakeUpload() {
		dismissProgress();
		showOpening();
	}

	@Override
	public void onProgressDone() {
		dismissProgress();
	}

	@Override
	public void onPayFailed() {
		dismissProgress();
		showPayError();
	}

	@Override
	public void onOrderVerified() {
		showOpening();
	}

	@Override
	public void onOrderVerifyFailed() {
		showPayError();
	}

	@Override
	public void onPaySuccess() {
		showOpening();
	}

	@Override
	public void onPayFailure() {
		showPayError();
	}

	@Override
	public void onOrderOpening() {
		showOpening();
	}

	@Override
	public void onOrderOpenFailed() {
		showPayError();
	}

	@Override
	public void onOrderLoaded(Object entity) {
		showContent();
		if (entity != null) {
			CourseOrderInfo orderInfo = (CourseOrderInfo) entity;
			if (orderInfo != null) {
				// Order type 1 adds extra buttons to the payment bar.
				if (orderInfo.getOrderType() == 1) {
					payBtnsBar.showOrderTypeButtons();
				}
				orderWidget.setData(orderInfo);
				orderMoney = orderInfo.getOrderMoney();
				if (!"".equals(orderMoney) && orderMoney != null) {
					// An amount of "0.00" parses to 0.0 and shows the zero-amount buttons; a null
					// or empty amount leaves the bar unchanged.
					double doubleValue = Double.parseDouble(orderMoney);
					if (doubleValue == 0) {
						payBtnsBar.showZeroAmountButtons();
					} else {
						payBtnsBar.showPaymentButtons();
					}
				}

			}
		}
	}

	@Override
	public void onOrderLoadFailed(Object entity) {
		// Shows the order-fault text on the error view; its retry reloads the order from the
		// intent's course ids.
		showContent();
		showError(getResources().getString(R.string.buy_order_fault));
	}
}
