/*
 * Volley GET request that fetches courseware download information as JSON. The URL is not fixed at
 * construction: getUrl reads the base and path from configuration and appends freshly signed
 * parameters on every call, so each call carries a new time and random value. parseNetworkResponse
 * decodes the body with the charset from the response headers into a JSONObject. deliverResponse
 * passes that object, which may be null, to the listener.
 */
package com.obdera.medfy.phone.course.task;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdera.frame.crypto.SignUtils;
import com.obdera.frame.extra.ConfigManager;
import com.obdera.frame.utils.DateUtils;
import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

import org.json.JSONObject;

public class CwareDownloadRequest extends Request {
	private Response.Listener<JSONObject> listener;
	private String version;
	private String cwareId;
	
	public CwareDownloadRequest(String version,String cwareId,Response.Listener<JSONObject> listener,Response.ErrorListener errorListener){
		// The empty URL is not used, because getUrl is overridden.
		super(Method.GET,"",errorListener);
		this.cwareId = cwareId;
		this.version = version;
		this.listener = listener;
	}
	@Override
	public String getUrl() {
		String url = "";
		Properties properties = ConfigManager.getInstance().getProperties();
		// The base is the courseapi property followed by the COURSE_DOWNLOAD_URL path;
		// StringUtils.buildUrl adds the query, so no appFlag is added as UrlBuilder.appendParams
		// would.
		url = properties.getProperty("courseapi")+properties.getProperty("COURSE_DOWNLOAD_URL");
		url = StringUtils.buildUrl(url,buildParams());
		return url;
	}

	private Map<String,String> buildParams(){
		MedfyPreferences preferences = MedfyPreferences.getInstance();
		String userId = PageExtra.getUid();
		String time = DateUtils.format(new Date());
		// pkey signs user id, cware id, "1", version, time, token and private key in this order;
		// the "1" and time match the platformSource and time parameters sent, so changing any part
		// or the order changes pkey.
		String pkeyStr = userId+cwareId+ "1"+version+time+preferences.getToken()+preferences.getPrivateKey();
		String pkey = SignUtils.sign(pkeyStr);
		Map<String,String> params = new HashMap<String,String>();

		params.put("time",time);
		params.put("userID",userId);
		params.put("cwID",cwareId);
		params.put("pkey",pkey);
		params.put("version",version);
		params.put("ltime",preferences.getLongTime());
		params.put("platformSource", "1");
		// nextLong can be negative, so this value may start with a minus sign.
		params.put("random", String.valueOf(new Random().nextLong()));
		return params;
	}
	
	protected void notifyListener(JSONObject jsonObject){
		if(this.listener!=null){
			this.listener.onResponse(jsonObject);
		}
	}
	@Override
	protected void deliverResponse(Object response) {
		// The raw Request type makes this an Object; parseNetworkResponse only succeeds with a
		// JSONObject or null, so the cast holds.
		notifyListener((JSONObject)response);
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		JSONObject jsonObject = null;
        try {
            // A null response still yields success with a null object. A body that is not valid
            // JSON, and exceptions from decoding or header parsing, become an error response.
            jsonObject = response != null ? parseJson(new String(response.data, HttpHeaderParser.parseCharset(response.headers))) : null;
            return Response.success(jsonObject, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            return Response.error(new VolleyError(e));
        }
	}

	private JSONObject parseJson(String jsonString){
		JSONObject object = null;
		try {
			object = new JSONObject(jsonString);
		} catch (Exception e) {
			// Wrapping the JSON error in an unchecked exception lets the catch in
			// parseNetworkResponse turn it into a VolleyError.
			throw new RuntimeException(e);
		}
		return object;
	}
	
}
