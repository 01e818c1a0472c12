/*
 * Turns a RequestType into either a full request URL or a POST body map. buildRequest starts from
 * the base address chosen by encodeParams(ApiRequest), fills a per-type map that mostly includes a
 * time value and a pkey signed by SignUtils, and hands both to appendParams. appendParams adds
 * appFlag and writes every entry into the query string. buildParams supplies the body for the
 * phone-info and signature-check types, and the password for login and registration, which
 * buildRequest leaves out of the URL. encodeParams(String, Map) instead packs all parameters into
 * one compressed, Base64-encoded query value.
 */
package com.obdera.frame.extra;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.net.Uri.Builder;

import com.obdera.frame.crypto.Base64Util;
import com.obdera.frame.crypto.ByteCompressor;
import com.obdera.frame.crypto.SignUtils;
import com.obdera.frame.impl.ApiRequest;
import com.obdera.frame.log.Logger2;
import com.obdera.frame.model.FeedbackInfo;
import com.obdera.frame.model.LoginInfo;
import com.obdera.frame.model.RegisterInfo;
import com.obdera.frame.request.RequestType;
import com.obdera.frame.utils.DateUtils;
import com.obdera.frame.utils.DeviceUtils2;
import com.obdera.frame.utils.SignatureUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Random;
import java.util.Set;

import org.json.JSONObject;

/**
 * 构建请求的API
 * 
 * Title: RequestApi
 * 
 */
public class RequestApi {
	protected Context context;
	protected Properties properties;

	/**
	 * RequestApi 构造方法
	 * 
	 * @param context
	 */
	public RequestApi(Context context) {
		super();
		this.context = context;
		// Context serves the device and app lookups; the properties supply the base addresses and
		// the domain.
		this.properties = ConfigManager.getInstance().getProperties();
	}

	/**
	 * 整合请求URL地址获得完整URL
	 * 
	 * @param request
	 *            抽象接口
	 * @return 根据不同类型构造不同的URL
	 */
	public String buildRequest(ApiRequest request) {

		if (request instanceof RequestType) {
			RequestType type = (RequestType) request;
			// Each map starts with a random long under the key random. PHONE and CHECKSIGN return
			// only the base address, so their map is never used.
			Map<String, String> params = new HashMap<String, String>();
			// 添加一个随机数
			params.put("random", String.valueOf(new Random().nextLong()));
			// One timestamp string serves as both the time parameter and part of the signed text,
			// so the two always match.
			String time = DateUtils.formatDate(new Date());
			Object data = null;
			// 判断是否要加参数
			if (type.requestData != null) {
				// requestData is a field of the enum constant, so it is shared by every use of
				// that request type. When it is null, data stays null and the feedback, login and
				// register cases fall back to empty strings.
				data = type.requestData.getPayload();
			}
			switch (type) {
			case REQUEST_FEEDBACK:
				String content = "";
				String email = "";
				if (data != null && data instanceof FeedbackInfo) {
					FeedbackInfo info = (FeedbackInfo) data;
					content = info.content;
					email = info.email;
				}
				params.put("time", time);
				// The feedback signature covers only the time and the key text; content and email
				// are sent outside it.
				String sign = SignUtils.sign(time + "YOUR_SIGN_KEY");
				params.put("pkey", sign);
				params.put("deviceid", DeviceUtils2.getDeviceId(context));
				params.put("appkey", DeviceUtils2.getAppKey(context));
				params.put("version", DeviceUtils2.getVersionName(context));
				params.put("content", content);
				params.put("email", email);
				return appendParams(encodeParams(request), params);
			case REQUEST_LOGIN:
				String username = "";
				String password = "";
				if (data != null && data instanceof LoginInfo) {
					LoginInfo loginInfo = (LoginInfo) data;
					username = loginInfo.username;
					password = loginInfo.password;
				}
				String domain = properties.getProperty("domain");
				// Signed text: the untrimmed username, domain, password, the literal android, then
				// the key text. The password is part of the signature but not of the query string.
				String pkey = SignUtils.sign(username + domain + password
						+ "android" + "YOUR_SIGN_KEY");

				params.put("mid", DeviceUtils2.getDeviceId(context));
				params.put("username", username);
				// 密码由buildParams放在POST请求体中

				params.put("pkey", pkey);
				params.put("domain", domain);
				params.put("memberlevel", "android");
				params.put("memberkey", "YOUR_MEMBER_KEY");
				return appendParams(encodeParams(request), params);
			// Variables from the login case are reassigned here, because all cases of a switch
			// share one scope. Unlike login, the username is trimmed in both the signature and the
			// parameter, and realname is trimmed as well.
			case REQUEST_RESGITER:
				username = "";
				password = "";
				String realname = "";
				String mobile = "";
				if (data != null && data instanceof RegisterInfo) {
					RegisterInfo info = (RegisterInfo) data;
					username = info.username;
					password = info.password;
					realname = info.realName;
					mobile = info.mobile;
				}

				domain = properties.getProperty("domain");

				pkey = SignUtils.sign(username.trim() + domain + password
						+ "android" + "YOUR_SIGN_KEY");

				params.put("mid", DeviceUtils2.getDeviceId(context));
				params.put("username", username.trim());
				// 密码由buildParams放在POST请求体中

				params.put("realname", realname.trim());
				params.put("mobile", mobile);
				params.put("pkey", pkey);
				params.put("domain", domain);
				params.put("memberlevel", "android");
				params.put("memberkey", "YOUR_MEMBER_KEY");
				params.put("appKey", DeviceUtils2.getAppKey(context));
				params.put("level", DeviceUtils2.getMemberLevel(context));
				return appendParams(encodeParams(request), params);
			case REQUEST_PHONE:
				// These two types carry their data in the POST body from buildParams, so only the
				// base address is returned.
				return encodeParams(request);
			case REQUEST_CHECKSIGN:
				return encodeParams(request);
			case REQUEST_TOKEN:
				// The token parameter joins the app key and the IMEI with an underscore; for
				// example, app key abc and IMEI 123 give abc_123.
				String userid = type.requestData.getValue();
				String appkey = DeviceUtils2.getAppKey(context);
				String imei = DeviceUtils2.getImei(context);
				params.put("time", time);
				String tokenPkey = SignUtils.sign(time + "YOUR_SIGN_KEY");
				params.put("pkey", tokenPkey);
				params.put("platform", "1");
				params.put("appkey", appkey);
				params.put("userid", userid);
				params.put("token", appkey + "_" + imei);
				return appendParams(encodeParams(request), params);
			case REQUEST_MEMBERLEVEL:
				String memberlevel = type.requestData.getValue();
				params.put("time", time);
				String deviceid = DeviceUtils2.getDeviceId(context);
				String appkey2 = DeviceUtils2.getAppKey(context);
				params.put("appkey", appkey2);
				params.put("deviceid", deviceid);
				params.put("memberLevel", memberlevel);
				// Signed text order: app key, member level, device id, time, then the key text.
				String pkey3 = SignUtils.sign(appkey2 + memberlevel + deviceid
						+ time + "YOUR_SIGN_KEY");
				params.put("pkey", pkey3);
				return appendParams(encodeParams(request), params);
			case REQUEST_USEITME:
				params.put("time", time);
				params.put("pkey", SignUtils.sign(time + "YOUR_SIGN_KEY"));
				params.put("deviceid", DeviceUtils2.getDeviceId(context));
				params.put("appkey", DeviceUtils2.getAppKey(context));
				params.put("totaltime", type.requestData.getValue());
				return appendParams(encodeParams(request), params);
			case REQUEST_CHECKNAME:
				String userName = type.requestData.getValue();
				// Here the key text comes first, then time, the command name ucChkExist, then the
				// user name.
				String pKeyStr = "YOUR_CHECK_NAME_KEY" + time + "ucChkExist" + userName;
				String md5Key = SignUtils.sign(pKeyStr);
				params.put("cmd", "ucChkExist");
				params.put("username", userName);
				params.put("pkey", md5Key);
				params.put("time", time);
				return appendParams(encodeParams(request), params);

			case REQUEST_RECOMMEND:
				// appkey2, declared in the MEMBERLEVEL case, is reassigned from this package's
				// APPKEY meta-data. If the package lookup fails, a fixed value is used instead.
				try {
					ApplicationInfo appInfo = context
							.getPackageManager()
							.getApplicationInfo(context.getPackageName(),
									PackageManager.GET_META_DATA);
					appkey2 = appInfo.metaData.getString("APPKEY");

				} catch (NameNotFoundException e) {
					appkey2 = "YOUR_APP_KEY";
					e.printStackTrace();
				}
				// This case formats time with formatCompact rather than formatDate. The same
				// string is both signed and sent as time, and preTime is always sent empty.
				String time_key = DateUtils.formatCompact(new Date());
				md5Key = SignUtils.sign(time_key + appkey2 + "YOUR_SIGN_KEY");
				params.put("pkey", md5Key);
				params.put("time", time_key);
				params.put("appKey", appkey2);
				params.put("preTime", "");
				return appendParams(encodeParams(request), params);
			default:
				break;
			}
		}
		// Requests that are not a RequestType, and types without a case, yield an empty string.
		return "";
	}

	/**
	 * 构造POST请求体的参数：REQUEST_PHONE和REQUEST_CHECKSIGN的请求参数，登录和注册的密码
	 * 
	 * @param type
	 *            请求类型
	 * @return 请求参数
	 */
	public Map<String, String> buildParams(RequestType type) {
		// Only PHONE, CHECKSIGN, LOGIN and RESGITER add entries; any other type returns an empty
		// map.
		Map<String, String> params = new HashMap<String, String>();
		String appkey = DeviceUtils2.getAppKey(context);
		String time = DateUtils.formatDate(new Date());
		String pkey = "";
		switch (type) {
		case REQUEST_PHONE:
			String info = type.requestData.getValue();
			params.put("time", time);
			pkey = SignUtils.sign(time + "YOUR_SIGN_KEY");
			params.put("pkey", pkey);
			params.put("appkey", appkey);
			params.put("content", info);
			break;
		case REQUEST_CHECKSIGN:
			// The app's signature from SignatureUtils is sent as sign. Prefixed by the app key and
			// followed by time and the key text, it also forms the signed pkey.
			String signature = SignatureUtils.getSignature(context);
			String key_1 = appkey + signature;
			pkey = SignUtils.sign(key_1 + time + "YOUR_SIGN_KEY");
			params.put("time", time);
			params.put("pkey", pkey);
			params.put("sign", signature);
			params.put("appkey", appkey);
			break;
		case REQUEST_LOGIN:
		case REQUEST_RESGITER:
			// Either payload type is accepted in both cases; a missing or different payload sends
			// an empty passwd.
			Object data = type.requestData != null ? type.requestData.getPayload() : null;
			String password = "";
			if (data instanceof LoginInfo) {
				password = ((LoginInfo) data).password;
			} else if (data instanceof RegisterInfo) {
				password = ((RegisterInfo) data).password;
			}
			params.put("passwd", password);
			break;
		default:
			break;
		}
		return params;
	}

	/**
	 * 根据请求类型获得请求的基础URL
	 * 
	 * @param request
	 *            抽象接口
	 * @return 根据不同类型返回不同的URL
	 */
	public String encodeParams(ApiRequest request) {

		// Most types use manageapi plus a fixed path. LOGIN and RESGITER join MEMBER_API with a
		// configured path, and CHECKNAME uses portalapi.
		String url = "";
		if (request instanceof RequestType) {
			RequestType type = (RequestType) request;
			switch (type) {
			case REQUEST_FEEDBACK:
				url = properties.getProperty("manageapi") + "/analysisApi/uploadFeedback.shtm";
				break;
			case REQUEST_LOGIN:
				url = properties.getProperty("MEMBER_API")
						+ properties.getProperty("USER_LOGIN");
				break;
			case REQUEST_RESGITER:
				url = properties.getProperty("MEMBER_API")
						+ properties.getProperty("USER_REGISTER");
				break;
			case REQUEST_PHONE:
				url = properties.getProperty("manageapi") + "/analysisApi/batchUploadBaseInfo.shtm";
				break;
			case REQUEST_CHECKSIGN:
				url = properties.getProperty("manageapi") + "/analysisApi/checkSign.shtm";
				break;
			case REQUEST_TOKEN:
				url = properties.getProperty("manageapi") + "/analysisApi/uploadToken.shtm";
				break;
			case REQUEST_MEMBERLEVEL:
				url = properties.getProperty("manageapi") + "/analysisApi/updateAppMemberLevel.shtm";
				break;
			case REQUEST_USEITME:
				url = properties.getProperty("manageapi") + "/analysisApi/uploadUseTime.shtm";
				break;
			case REQUEST_CHECKNAME:
				url = properties.getProperty("portalapi") + "/api/index.php";
				break;
			case REQUEST_RECOMMEND:
				url = properties.getProperty("manageapi") + "/analysisApi/getReccommendList.shtm";
				break;
			default:
				break;
			}
		}

		return url;
	}

	/**
	 * 添加参数到url
	 * 
	 * @param url
	 * @param params
	 * @return
	 */
	public static String appendParams(String url, Map<String, String> params) {
		if (url == null || params == null) {
			return url;
		}
		// appFlag=3 is written into the caller's own map. A null url or map returns before this
		// point and adds nothing.
		params.put("appFlag", "3");
		// 拼url
		Builder builder = Uri.parse(url).buildUpon();
		// Uri.Builder percent-encodes each key and value. The parameter order follows the map's
		// iteration order, which is not defined for the HashMap that buildRequest passes.
		Set<Entry<String, String>> set = params.entrySet();
		Iterator<Entry<String, String>> it = set.iterator();
		while (it.hasNext()) {
			Entry<String, String> entry = it.next();
			builder.appendQueryParameter(entry.getKey(), entry.getValue());
		}
		return builder.toString();
	}

	/**
	 * 将参数编码后添加到url
	 * 
	 * @param url
	 * @param params
	 * @return
	 */
	public static String encodeParams(String url, Map<String, String> params) {
		if (url == null || params == null) {
			return url;
		}
		try {
			// The whole map becomes one JSON object whose bytes, taken in the platform default
			// charset, are compressed by ByteCompressor and Base64-encoded.
			JSONObject jsonParam = new JSONObject(params);
			String encodeJsonStr = Base64Util.encode(new ByteCompressor()
					.compress(jsonParam.toString().getBytes()));
			// Base64's plus, slash and equals characters are swapped for dot, dash and underscore;
			// for example, ab+/c= becomes ab.-c_.
			encodeJsonStr = encodeJsonStr.replace("+", ".").replace("/", "-")
					.replace("=", "_");
			// Appended with a leading question mark, so the url is expected to carry no query yet.
			url += "?paramValue=" + encodeJsonStr;
		} catch (Exception e) {
			// On failure the error is logged and the url is returned without the parameter.
			Logger2.error("getRequestUrlWithEncode", e.toString());
		}
		return url;
	}
}
