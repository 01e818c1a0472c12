/*
 * Sends a form-encoded UTF-8 POST and returns the response body as a string. post turns the
 * parameter map into name-value pairs through toNameValuePairs and builds a fresh client with
 * five-second connect and read timeouts. It shuts that client's connection manager down in finally
 * after every attempt. A null result covers both a non-200 status and any exception, which is only
 * printed.
 */
package com.obdera.analysis.util;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Http请求管理类
 */
public class HttpUtil {

	/**
	 * 将Map对象转换成<code>List&lt;BasicNameValuePair&gt;</code>对象
	 * 
	 * @param parameters
	 *            传递的参数
	 * @return BasicNameValuePair的list
	 */
	public static List<BasicNameValuePair> toNameValuePairs(
			Map<String, String> parameters) {
		// Pair order follows the map's keySet iteration order, so a HashMap gives no fixed order.
		List<BasicNameValuePair> nameValuePairs = new LinkedList<BasicNameValuePair>();
		for (String key : parameters.keySet()) {
			nameValuePairs.add(new BasicNameValuePair(key, parameters.get(key)));
		}
		return nameValuePairs;
	}

	/**
	 * post请求
	 * 
	 * @param url
	 *            请求地址
	 * @param parameters
	 *            请求参数
	 * @return 返回的字符串数据
	 */
	public static String post(String url, Map<String, String> parameters) {
		List<BasicNameValuePair> nameValuePairs = toNameValuePairs(parameters);
		// This encoded string is used only for the log line; the request body is built from the
		// same pairs.
		String params = URLEncodedUtils.format(nameValuePairs, HTTP.UTF_8);
		
		HttpPost httpPost = new HttpPost(url);
		HttpClient httpClient = null;
		try {
			LogUtil.logInfo("HttpUtil", "url:" + url + "?" + params);
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs,
					HTTP.UTF_8));
			httpClient = new DefaultHttpClient();
			//连接超时
			httpClient.getParams().setParameter(HttpConnectionParams.CONNECTION_TIMEOUT, 5000);  
			//请求超时
			httpClient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 5000);  
			HttpResponse httpResponse = httpClient.execute(httpPost);
			// Any status other than 200 falls through to return null without reading the body.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String result = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
				LogUtil.logInfo("HttpUtil", "result:" + result);
				return result;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
			LogUtil.logInfo("HttpUtil", "请求结束，释放资源!");
		}
		return null;
	}
}
