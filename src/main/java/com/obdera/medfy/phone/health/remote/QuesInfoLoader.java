/*
 * Loads the questions of one test with their answer options, from the server when the request
 * succeeds and from the local database otherwise. requestQuestions sends a signed GET for testId.
 * On success, parseQuestions builds QuesInfo and QuesOptionInfo objects, saves both through
 * HealthDBService, marks each option checked from the database and attaches options to questions
 * by questionid. On a network error, dispatchResult falls back to loadFromDatabase. In both cases
 * the handler gets what 0 with the list, or what 3 on failure, followed by what 5.
 */
package com.obdera.medfy.phone.health.remote;

import android.content.Context;
import android.os.Message;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.SignUtils;
import com.obdera.frame.utils.DateUtils;
import com.obdera.frame.utils.StringUtils;
import com.obdera.frame.widget.ToastUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.health.entity.QuesInfo;
import com.obdera.medfy.phone.health.entity.QuesOptionInfo;
import com.obdera.medfy.phone.health.handler.MessageSink;
import com.obdera.medfy.phone.health.service.HealthDBService;
import com.obdera.medfy.phone.health.ui.MenustualDisaseExamActivity;
import com.obdera.medfy.phone.utils.AppConfig;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuesInfoLoader {

	private Context context;
	private String testId;
	private MessageSink handler;
	private String uid;
	private String dataKey;
	private HealthDBService dbService;

	public QuesInfoLoader(Context context, String testId, String uid,
			String dataKey, MessageSink handler) {
		this.context = context;
		this.testId = testId;
		this.uid = uid;
		this.dataKey = dataKey;

		this.handler = handler;
		// One database service serves both the parsing path, which saves, and the offline path,
		// which loads.
		dbService = new HealthDBService(context);
	}

	public void requestQuestions() {
		Map<String, String> params = new HashMap<String, String>();
		String time = DateUtils.formatDate(new Date());
		String pkey = SignUtils.sign(time + AppConfig.getTestInfoKey());
		params.put("pkey", pkey);
		params.put("time", time);
		// Only the time, its signature and the test id are sent; uid and dataKey are used locally.
		params.put("testid", testId);
		String url = AppConfig.getServiceTimeBaseUrl()
				+ "/newApi/other/ws/getQuesInfo.shtm";
		String finalUrl = StringUtils.buildUrl(url, params);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				Request.Method.GET, finalUrl, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// The result message, what 0 or 3, is sent before the what 5 message.
						dispatchResult(response);
						Message msg = new Message();
						msg.what = 5;
						handler.sendMessage(msg);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A null response makes dispatchResult read from the database, so the list
						// can still arrive after a network failure.
						dispatchResult(null);
						ToastUtils.showShort(context, context.getString(R.string.getNetWorkWrong));
						Message msg = new Message();
						msg.what = 5;
						handler.sendMessage(msg);
					}
				});

		BaseApplication.getInstance().addToRequestQueue(jsonObjectRequest);
	}

	private void dispatchResult(JSONObject response) {
		try {
			List<QuesInfo> results = null;
			if (response != null) {
				// parseQuestions returns null when code is not 1. That is reported as what 3
				// without falling back to the database.
				results = parseQuestions(response);
			} else {
				// The offline path builds the list from the database by testId and uid.
				results = loadFromDatabase();
			}
			// 将解析的结果发送到主线程更新UI
			if (results != null) {
				Message msg = new Message();
				msg.obj = results;
				msg.what = 0;
				handler.sendMessage(msg);
			} else {
				Message msg = new Message();
				msg.what = 3;
				handler.sendMessage(msg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Message msg = new Message();
			msg.what = 3;
			handler.sendMessage(msg);
		}

	}

	/**
	 * 解析问题
	 * 
	 * @param jSonObject
	 * @return
	 * @throws JSONException
	 */
	public List<QuesInfo> parseQuestions(JSONObject jSonObject)
			throws JSONException {
		List<QuesInfo> quesinfos = null;
		// code is checked before the arrays are read, so a code other than 1 returns before
		// anything is saved.
		int code = Integer.parseInt(jSonObject.getString("code"));
		if (code != 1) {
			return null;
		}
		// Both arrays are required, and a missing one throws JSONException.
		JSONArray questionArray = jSonObject.getJSONArray("quesOptionInfo");
		JSONArray quesInfoArray = jSonObject.getJSONArray("quesInfo");
		quesinfos = new ArrayList<QuesInfo>();
		List<QuesOptionInfo> quesOptionInfos = new ArrayList<QuesOptionInfo>();
		for (int i = 0; i < questionArray.length(); i++) {
			QuesOptionInfo optioninfo = new QuesOptionInfo();
			JSONObject objectlogin = questionArray.getJSONObject(i);
			String quesoption = objectlogin.getString("quesoption");
			String sequence = objectlogin.getString("sequence");
			String quesvalue = objectlogin.getString("quesvalue");
			String answer = objectlogin.getString("answer");
			String questionid = objectlogin.getString("questionid");
			optioninfo.setQuesoption(quesoption);
			optioninfo.setSequence(sequence);
			optioninfo.setQuesvalue(quesvalue);
			optioninfo.setAnswer(answer);
			optioninfo.setQuestionid(questionid);
			// Options are tagged with the loader's testId; no testid is read from option items.
			optioninfo.setTestid(testId);
			quesOptionInfos.add(optioninfo);
		}
		for (int i = 0; i < quesInfoArray.length(); i++) {
			QuesInfo quesinfo = new QuesInfo();
			JSONObject objectlogin = quesInfoArray.getJSONObject(i);
			String createtime = objectlogin.getString("createtime");
			String content = objectlogin.getString("content");
			String status = objectlogin.getString("status");
			String optnum = objectlogin.getString("optnum");
			String viewtypename = objectlogin.getString("viewtypename");
			String testid = objectlogin.getString("testid");
			String questypeid = objectlogin.getString("questypeid");
			String questionid = objectlogin.getString("questionid");
			quesinfo.setCreatetime(createtime);
			quesinfo.setContent(content);
			quesinfo.setStatus(status);
			quesinfo.setOptnum(optnum);
			quesinfo.setViewtypename(viewtypename);
			quesinfo.setTestid(testid);
			quesinfo.setQuestypeid(questypeid);
			quesinfo.setQuestionid(questionid);
			quesinfos.add(quesinfo);
		}
		// 存取问题
		if (quesinfos != null && quesinfos.size() > 0) {
			int size = quesinfos.size();
			for (int i = 0; i < size; i++) {
				// Questions are saved under the uid read from the hosting activity, so context
				// must be a MenustualDisaseExamActivity or this cast throws ClassCastException.
				dbService.saveQuesInfo(
						((MenustualDisaseExamActivity) context).getUid(),
						testId, quesinfos.get(i));
			}
		}
		// 存取选项，并且判断选项是否选中
		if (quesOptionInfos != null && quesOptionInfos.size() > 0) {
			int size = quesOptionInfos.size();
			for (int i = 0; i < size; i++) {
				// Each option is saved with uid and dataKey. Its checked flag is then read back by
				// testId, uid, questionid and quesvalue.
				dbService.saveQuesOption(uid, dataKey, quesOptionInfos.get(i));
				boolean isTrue = dbService.isQuesOptionChecked(testId, uid,
						quesOptionInfos.get(i).getQuestionid(), quesOptionInfos
								.get(i).getQuesvalue());
				quesOptionInfos.get(i).setChecked(isTrue);
			}
		}
		// 问题对应的选项
		for (int j = 0; j < quesinfos.size(); j++) {
			QuesInfo quesInfo = quesinfos.get(j);
			List<QuesOptionInfo> optionInfos = new ArrayList<QuesOptionInfo>();
			for (int m = 0; m < quesOptionInfos.size(); m++) {
				if (quesInfo.getQuestionid().equals(
						quesOptionInfos.get(m).getQuestionid())) {
					optionInfos.add(quesOptionInfos.get(m));
				}
			}
			quesinfos.get(j).setLists(optionInfos);
		}
		return quesinfos;
	}

	/**
	 * 加载本地问题
	 * 
	 * @return
	 */
	private List<QuesInfo> loadFromDatabase() {
		List<QuesInfo> results;
		// 查询对应的问题列表 testid
		results = dbService.getQuesInfoList(testId, uid);
		// 查询问题对应的选项列表 quentionid
		for (QuesInfo quesInfo : results) {
			// Options are fetched with one query per question, keyed by testId, uid and
			// questionid.
			List<QuesOptionInfo> optionInfos = dbService.getQuesOptionList(
					testId, uid, quesInfo.getQuestionid());
			quesInfo.setLists(optionInfos);
		}
		return results;
	}
}
