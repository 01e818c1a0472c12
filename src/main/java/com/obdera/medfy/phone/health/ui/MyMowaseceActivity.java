/*
 * Shows the user's body measurements beside reference values for the same height, and judges the
 * figure from weight and height. onResume checks for a user id. Without one, only the 165 row from
 * HealthDBService is shown. With one, loadBodyInfo shows the locally stored record at once, then
 * fetches the server copy and stores it locally. Every change goes through fillUserValues and
 * fillStandardValues, and colorValues then marks each user value green or red. The bodyInfo field
 * is shared by these steps. Every row and the title action open MyBodyInfoActivity, with login
 * required first.
 */
package com.obdera.medfy.phone.health.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.SignUtils;
import com.obdera.frame.utils.DateUtils;
import com.obdera.frame.utils.StringUtils;
import com.obdera.frame.widget.ToastUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;
import com.obdera.medfy.phone.app.ui.ModelApplication;
import com.obdera.medfy.phone.faq.entity.ResponseMessage;
import com.obdera.medfy.phone.health.entity.MyBodyInfo;
import com.obdera.medfy.phone.health.service.HealthDBService;
import com.obdera.medfy.phone.login.LoginActivity;
import com.obdera.medfy.phone.utils.AppConfig;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的身材及魔威赛斯的值
 */
@SuppressLint("ResourceAsColor")
public class MyMowaseceActivity extends BaseActivity {

	private View dialogView;

	private Context context;


	/**
	 * Eight clickable rows. initListeners routes every one of them to onClick, which opens the
	 * edit page with flag 0.
	 */
	RelativeLayout layout1;
	RelativeLayout layout2;
	RelativeLayout layout3;
	RelativeLayout layout4;
	RelativeLayout layout5;
	RelativeLayout layout6;
	RelativeLayout layout7;
	RelativeLayout layout8;

	// 标题栏
	private TextView backButton;
	private TextView actionButton;
	private TextView titleText;
	/** 导入体型信息 */
	private Button importButton;

	private TextView statusText;
	private TextView suggestText;

	private TextView heightText;
	private TextView myHeightText;

	private TextView standardWeightText;
	private TextView myStandardWeightText;

	private TextView bodyWeightText;
	private TextView myBodyWeightText;

	private TextView chestText;
	private TextView myChestText;

	private TextView waistText;
	private TextView myWaistText;

	private TextView hipText;
	private TextView myHipText;

	private TextView hamText;
	private TextView myHamText;

	private TextView shankText;
	private TextView myShankText;

	private ModelApplication modelApp;

	private Button myBodyButton;
	private LinearLayout topLayout;

	private String bodyInfoType;
	Dialog dialog;
	/**
	 * Last record read from the database. After loadBodyInfo finds a user record, it is
	 * overwritten with the reference row for that user's height, so afterwards it does not hold
	 * the user's own values.
	 */
	private MyBodyInfo bodyInfo;
	/** 数据库服务 */
	private HealthDBService healthDBService = new HealthDBService(this);
	private String uid;

	/**
	 * Appended after uid and time in the string passed to SignUtils.sign, which produces the pkey
	 * request parameter.
	 */
	String signKey = "YOUR_SIGN_KEY";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initViews() {
		myBodyButton = (Button) findViewById(R.id.mybodyBtn);
		importButton = (Button) findViewById(R.id.importMyBodyInfo);
		topLayout= (LinearLayout) findViewById(R.id.topLayout);
		// 魔威身材的部位值
		statusText = (TextView) findViewById(R.id.mybodyinfo);
		suggestText = (TextView) findViewById(R.id.suggest);
		heightText = (TextView) findViewById(R.id.mowasece_height);
		myHeightText = (TextView) findViewById(R.id.mybodyinfo_height);

		standardWeightText = (TextView) findViewById(R.id.mowasece_standardweight);
		myStandardWeightText = (TextView) findViewById(R.id.mybodyinfo_standardweight);

		bodyWeightText = (TextView) findViewById(R.id.mowasece_bodyweight);
		myBodyWeightText = (TextView) findViewById(R.id.mybodyinfo_bodyweight);

		chestText = (TextView) findViewById(R.id.mowasece_chest);
		myChestText = (TextView) findViewById(R.id.mybodyinfo_chest);

		waistText = (TextView) findViewById(R.id.mowasece_waist);
		myWaistText = (TextView) findViewById(R.id.mybodyinfo_waist);

		hipText = (TextView) findViewById(R.id.mowasece_hip);
		myHipText = (TextView) findViewById(R.id.mybodyinfo_hip);

		hamText = (TextView) findViewById(R.id.mowasece_ham);
		myHamText = (TextView) findViewById(R.id.mybodyinfo_ham);

		shankText = (TextView) findViewById(R.id.mowasece_shank);
		myShankText = (TextView) findViewById(R.id.mybodyinfo_shank);
		// 标题栏
		backButton = (TextView) findViewById(R.id.backButton);
		actionButton = (TextView) findViewById(R.id.actionButton);
		backButton.setVisibility(View.VISIBLE);
		actionButton.setBackgroundResource(R.drawable.nvren_diaryedit);
		actionButton.setText("");
		titleText = (TextView) findViewById(R.id.titleTextView);
		titleText.setText("魔鬼身材");
		
		layout1=(RelativeLayout) findViewById(R.id.relayout1);
		layout2=(RelativeLayout) findViewById(R.id.relayout2);
		layout3=(RelativeLayout) findViewById(R.id.relayout3);
		layout4=(RelativeLayout) findViewById(R.id.relayout4);
		layout5=(RelativeLayout) findViewById(R.id.relayout5);
		layout6=(RelativeLayout) findViewById(R.id.relayout6);
		layout7=(RelativeLayout) findViewById(R.id.relayout7);
		layout8=(RelativeLayout) findViewById(R.id.relayout8);
		
	}

	/**
	 * 填充模型的标准值
	 */
	private void fillStandardValues(MyBodyInfo bodyInfo) {

		// A null reference row leaves every reference text as it was.
		if (bodyInfo != null) {

			// Values pass through Float.parseFloat, so "165" is shown as "165.0CM". Non-numeric
			// values become an empty string, which keeps the colorValues comparison consistent.
			heightText
					.setText(isNumeric(bodyInfo.getHeight()) ? Float.parseFloat(bodyInfo.getHeight()) + "CM"
							: "");

			standardWeightText.setText(isNumeric(bodyInfo.getStandardweight()) ? Float.parseFloat(bodyInfo
					.getStandardweight())
					+ "KG"
					: "");

			bodyWeightText.setText(isNumeric(bodyInfo.getBodyweight()) ? Float.parseFloat(bodyInfo.getBodyweight())
					+ "KG" : "");

			chestText.setText(isNumeric(bodyInfo.getChest()) ? Float.parseFloat(bodyInfo.getChest())
					+ "CM" : "");

			waistText.setText(isNumeric(bodyInfo.getWaist()) ? Float.parseFloat(bodyInfo.getWaist())
					+ "CM" : "");

			hipText.setText(isNumeric(bodyInfo.getHip()) ? Float.parseFloat(bodyInfo.getHip())
					+ "CM" : "");

			hamText.setText(isNumeric(bodyInfo.getHam()) ? Float.parseFloat(bodyInfo.getHam())
					+ "CM" : "");

			shankText.setText(isNumeric(bodyInfo.getShank()) ? Float.parseFloat(bodyInfo.getShank())
					+ "CM" : "");
		}

	}

	/**
	 * 填充我的身材的部位值
	 */
	private void fillUserValues(MyBodyInfo bodyInfo) {
		// With no record, the import button and the hidden views keep the visibility set by the
		// layout. Only a record switches to the filled-in view.
		if (bodyInfo != null) {
			importButton.setVisibility(View.GONE);
			topLayout.setVisibility(View.VISIBLE);
			myBodyButton.setVisibility(View.VISIBLE);
			myHeightText.setVisibility(View.VISIBLE);
			actionButton.setVisibility(View.VISIBLE);
			// bim is weight divided by height in metres squared. For height "165" and standard
			// weight "60", that is 60 / (1.65 × 1.65) ≈ 22.04, which lands in the second band. A
			// missing or zero height leaves bim at 0, so the first band is chosen.
			Float bim = 0F;
			if (isNumeric(bodyInfo.getStandardweight())
					&& isNumeric(bodyInfo.getHeight())&&Float.parseFloat(bodyInfo.getHeight())!=0) {
				bim = Float.parseFloat(bodyInfo.getStandardweight())
						/ ((Float.parseFloat(bodyInfo.getHeight()) / 100) * (Float
								.parseFloat(bodyInfo.getHeight()) / 100));
			}
			Log.e("bim==bim===", bim + "");
			// The bands are contiguous: up to 19, up to 22.99, up to 29.99, up to 34, and above
			// 34. Every finite bim therefore sets both texts.
			if (bim <= 19) {
				statusText.setText("偏瘦");
				suggestText.setText("改掉偏食的习惯，多吃面食、鸡蛋等高蛋白食品");
			} else if (bim > 19 && bim <= 22.99) {
				statusText.setText("完美");
				suggestText.setText("身材完美，饮食健康，继续保持，你会更美");
			} else if (bim > 22.99 && bim <= 29.99) {
				statusText.setText("偏胖");
				suggestText.setText("按照每日计划锻炼，会有意想不到的惊喜哦！");
			} else if (bim > 29.99 && bim <= 34) {
				statusText.setText("肥胖");
				suggestText.setText("瘦一点的话会更健康哦，坚持按照每日计划进行训练，魔鬼身材指日可待");
			} else if (bim > 34) {
				statusText.setText("非常肥胖");
				suggestText.setText("瘦一点的话会更健康哦，坚持按照每日计划进行训练，魔鬼身材指日可待");
			}
			myHeightText
					.setText(!isNumeric(bodyInfo.getHeight()) ? "" : Float.parseFloat(bodyInfo
							.getHeight()) + "CM");

			myStandardWeightText.setText(!isNumeric(bodyInfo
					.getStandardweight()) ? "" : Float.parseFloat(bodyInfo.getStandardweight()) + "KG");

			myBodyWeightText.setText(!isNumeric(bodyInfo.getBodyweight()) ? "" :Float
					.parseFloat(bodyInfo.getBodyweight()) + "KG");

			myChestText.setText(!isNumeric(bodyInfo.getChest()) ? "" : Float.parseFloat(bodyInfo.getChest())
					+ "CM");

			myWaistText.setText(!isNumeric(bodyInfo.getWaist()) ? "" : Float.parseFloat(bodyInfo.getWaist())
					+ "CM");

			myHipText.setText(!isNumeric(bodyInfo.getHip()) ? "" : Float.parseFloat(bodyInfo.getHip())
					+ "CM");

			myHamText.setText(!isNumeric(bodyInfo.getHam()) ? "" : Float.parseFloat(bodyInfo.getHam())
					+ "CM");

			myShankText.setText(!isNumeric(bodyInfo.getShank()) ? "":Float
					.parseFloat(bodyInfo.getShank()) + "CM");
		}

	}

	@Override
	protected void initContentView() {
		setContentView(R.layout.nvren_mowasece);

	}

	/**
	 * 获取用户Uid
	 * 
	 * @return uid
	 */
	private String getUid() {
		if (modelApp == null) {
			modelApp = (ModelApplication) this.getApplicationContext();
		}
		// The cached PageExtra uid wins. Otherwise the stored server uid is read and cached back
		// into PageExtra, so later calls skip the preference lookup. The result may still be empty
		// when no one is logged in.
		uid = PageExtra.getUid();
		if (StringUtils.isEmpty(uid)) {
			uid = MedfyPreferences.getInstance().getServerUid();
			PageExtra.setUid(uid);
		}
		return uid;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so edits made in MyBodyInfoActivity are reloaded and
		// re-fetched.
		if(StringUtils.isNotEmpty(getUid())){
			loadBodyInfo();
			actionButton.setVisibility(View.VISIBLE);
		}else{
			// Without a user, only the reference row for height 165 is shown. The edit action is
			// hidden, but its space is kept.
			bodyInfo=healthDBService.getBodyInfo("", "0", "165");
			fillStandardValues(bodyInfo);
			actionButton.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void initData() {

		this.context = this;
		modelApp = (ModelApplication) getApplication();

	}

	public static  boolean isNumeric(String str){
		// Accepts optional sign, digits, and an optional fraction, or a bare fraction. "12",
		// "-3.5", "+7" and ".5" pass. "12.", "1e3", "" and null fail, so every later
		// Float.parseFloat gets a parseable string.
		return (StringUtils.isEmpty(str)) ? false : str.matches("^[-+]?(([0-9]+)([.]([0-9]+))?|([.]([0-9]+)))$");
	}

	/**
	 * Height truncated to an int for the reference lookup; falls back to the 165 cm row.
	 */
	private String heightKey(String height) {
		// The fraction is dropped, not rounded: "165.7" gives "165". A non-numeric height uses the
		// "165" row.
		return isNumeric(height) ? String.valueOf((int) Float.parseFloat(height)) : "165";
	}
	@Override
	protected void initEvents() {


	}

	/**
	 * 加载身体信息
	 */
	private void loadBodyInfo() {
		// The local pass fills the screen before the network answers. The server answer later
		// overwrites the same views.
		bodyInfo = new MyBodyInfo();
		bodyInfoType = String.valueOf(1);
		uid = getUid();
		bodyInfo = healthDBService.getBodyInfo(uid,
				"1", "");
		if (bodyInfo != null) {
			fillUserValues(bodyInfo);
			actionButton.setVisibility(View.VISIBLE);
			actionButton.setBackgroundResource(R.drawable.nvren_diaryedit);
			// The standard lookup uses the user's height, so the reference column matches that
			// height, not the 165 default.
			bodyInfo=healthDBService.getBodyInfo("", "0", 
					heightKey(bodyInfo.getHeight()));
			fillStandardValues(bodyInfo);
		} else {
			// 默认显示165cm对应的标准值
			actionButton.setVisibility(View.INVISIBLE);
			bodyInfo = healthDBService.getBodyInfo("", "0", "165");
			fillStandardValues(bodyInfo);
		}
		Map<String, String> map = new HashMap<String, String>();

		// The same time string is both signed and sent as the time parameter. The signature covers
		// uid, then time, then signKey, in that order.
		String time = DateUtils.format(new Date());
		map.put("pkey", SignUtils.sign(uid +time+signKey));
		map.put("time", time);
		map.put("uid", uid);
		String url = StringUtils.buildUrl(AppConfig.getServiceTimeBaseUrl()+"/newApi/other/ws/getBodyInfo.shtm", map);
		JsonObjectRequest request = new JsonObjectRequest(Method.GET, url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						handleBodyInfo(response);
					}

					public void handleBodyInfo(JSONObject response) {

						if (response != null) {
							try {
								String msg;
								int code = response.getInt("code");

								// A code other than 1 leaves the screen as the local pass left it,
								// apart from colorValues below.
								if (code != 1) {
									msg = response.getString("msg");
								} else {
									MyBodyInfo myBodyInfo = new MyBodyInfo();

									JSONObject myBodyInfoJSON = response
											.getJSONObject("bodyInfo");
									actionButton.setVisibility(View.VISIBLE);
									String uid = myBodyInfoJSON
											.getString("uid");
									String height = myBodyInfoJSON
											.getString("height");
									String weight = myBodyInfoJSON
											.getString("weight");
									String bust = myBodyInfoJSON
											.getString("bust");
									String waist = myBodyInfoJSON
											.getString("waist");
									String hips = myBodyInfoJSON
											.getString("hips");
									String thigh = myBodyInfoJSON
											.getString("thigh");
									String calf = myBodyInfoJSON
											.getString("calf");

									myBodyInfo.setUid(uid);
									myBodyInfo.setHeight(height);
									// The server weight is stored as both body weight and standard
									// weight. The bim shown after a server load is therefore
									// computed from that weight.
									myBodyInfo.setBodyweight(weight);
									myBodyInfo.setStandardweight(weight);
									myBodyInfo.setChest(bust);
									myBodyInfo.setWaist(waist);
									myBodyInfo.setHip(hips);
									myBodyInfo.setHam(thigh);
									myBodyInfo.setShank(calf);
									myBodyInfo.setType("1");
									ResponseMessage message = new ResponseMessage(
											1);

									// 保存到本地数据库
									int update = healthDBService
											.updateBodyInfo(myBodyInfo);
									if (update == 0) {
										healthDBService
												.insertBodyInfo(myBodyInfo);

									}
									// Grade 1 shows the saved dialog once. Resetting it to 0 keeps
									// later resumes from showing it again.
									if (PageExtra.getGrade() == 1) {
										showSavedDialog();
									}
									PageExtra.setGrade(0);
									fillUserValues(myBodyInfo);
									MyBodyInfo bodyInfo = healthDBService.getBodyInfo("", "0", 
											heightKey(myBodyInfo.getHeight()));
									fillStandardValues(bodyInfo);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							// A null response falls back to the database. This branch reads the
							// activity's uid field, not the local uid of the success branch.
							if(StringUtils.isEmpty(uid)){
								bodyInfo = healthDBService.getBodyInfo("", "0", "165");
							}else{
								bodyInfo = healthDBService.getBodyInfo(uid,
								"1", "");
							}									
							fillStandardValues(bodyInfo);
							actionButton.setVisibility(View.INVISIBLE);
						}
						// Runs after success, a non-1 code, a null response or a JSONException, so
						// the colors always follow the latest texts.
						colorValues();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// On a network error, the texts from the local pass stay, and only the
						// colors are refreshed.
						colorValues();	
					}
				});
		BaseApplication.getInstance().addToRequestQueue(request, tag);

	}
	

	public void colorValues(){
		ColorStateList green = getResources().getColorStateList(R.color.green);
		ColorStateList red = getResources().getColorStateList(R.color.red);
		//身高
		if(heightText.getText().toString().equals(myHeightText.getText().toString())){
			myHeightText.setTextColor(green);
		}else{
			myHeightText.setTextColor(red);
		}
		//实际体重
		if(bodyWeightText.getText().toString().equals(myBodyWeightText.getText().toString())){
			myBodyWeightText.setTextColor(green);
		}else{
			myBodyWeightText.setTextColor(red);
		}
		//标准体重
		if(standardWeightText.getText().toString().equals(myStandardWeightText.getText().toString())){
			myStandardWeightText.setTextColor(green);
		}else{
			myStandardWeightText.setTextColor(red);
		}
		//胸围
		if(chestText.getText().toString().equals(myChestText.getText().toString())){
			myChestText.setTextColor(green);
		}else{
			myChestText.setTextColor(red);
		}
		//大腿
		if(hamText.getText().toString().equals(myHamText.getText().toString())){
			myHamText.setTextColor(green);
		}else{
			myHamText.setTextColor(red);
		}
		//臀围
		if(hipText.getText().toString().equals(myHipText.getText().toString())){
			myHipText.setTextColor(green);
		}else{
			myHipText.setTextColor(red);
		}
		//腰围
		if(waistText.getText().toString().equals(myWaistText.getText().toString())){
			myWaistText.setTextColor(green);
		}else{
			myWaistText.setTextColor(red);
		}
		//小腿
		if(shankText.getText().toString().equals(myShankText.getText().toString())){
			myShankText.setTextColor(green);
		}else{
			myShankText.setTextColor(red);
		}
	}

	class DismissDialogTask extends TimerTask {
		@Override
		public void run() {
			// Dismisses only a dialog that is still showing. One closed early by an outside touch
			// is left alone.
			if ((dialog != null) && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

	public void showSavedDialog() {
		dialogView = getLayoutInflater().inflate(
				R.layout.nvren_alertdialog, null);
		dialog = new Dialog(this, R.style.nvren_myDialogTheme);
		dialog.setContentView(dialogView);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		// Fires once after 1000 ms. The override cancels the timer after dismissing, so its thread
		// does not stay alive.
		final Timer timer = new Timer();
		timer.schedule(new DismissDialogTask() {
			@Override
			public void run() {
				super.run();
				timer.cancel();
			}
		}, 1000);
	}

	@Override
	protected void initListeners() {
		// 标题栏
		backButton.setOnClickListener(this);
		actionButton.setOnClickListener(this);
		importButton.setOnClickListener(this);
		layout1.setOnClickListener(this);
		layout2.setOnClickListener(this);
		layout3.setOnClickListener(this);
		layout4.setOnClickListener(this);
		layout5.setOnClickListener(this);
		layout6.setOnClickListener(this);
		layout7.setOnClickListener(this);
		layout8.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		// The base class handles the click first. The title action and all eight rows share flag
		// 0, while only the import button sends flag 1.
		switch (view.getId()) {
		case R.id.backButton:
			finish();
			break;
		case R.id.actionButton:
		case R.id.relayout1:
		case R.id.relayout2:
		case R.id.relayout3:
		case R.id.relayout4:
		case R.id.relayout5:
		case R.id.relayout6:
		case R.id.relayout7:
		case R.id.relayout8:
			openBodyInfoPage(0);
			break;
		case R.id.importMyBodyInfo:
			openBodyInfoPage(1);
			break;
		default:
			break;
		}
	}
	public void  openBodyInfoPage(int flag){
		// Without a uid, it opens the login page and shows a toast instead of the edit page.
		// getUid is re-read here, so a login done since onResume is seen.
		if (StringUtils.isEmpty(getUid())) {
			startActivity(new Intent(this, LoginActivity.class));
			ToastUtils.showShort(context, "您好，您还没有登录");
		} else {
			Intent mintent=new Intent(this, MyBodyInfoActivity.class);
			mintent.putExtra("flag", flag);
			startActivity(mintent);

		}
	}
	@Override
	protected void releaseResources() {

	}
}
