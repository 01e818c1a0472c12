/*
 * Uploads a list of local image files one after another as multipart POSTs on a background thread,
 * and turns the replies into an HTML fragment of img tags for the caller's Handler. doInBackground
 * passes the first Map given to execute as extra form fields for every file. uploadImages signs
 * the request URL, calls uploadFile for each path and keeps only reply URLs containing "http".
 * uploadFile rescales each image through BitmapManager into a cache file, sends that copy and
 * returns the first reply line, or "" on any error. onPostExecute then sends message 3 with the
 * HTML, or message 4 with a server msg.
 */
package com.obdera.medfy.phone.faq.favorite;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.obdera.frame.crypto.SignUtils;
import com.obdera.frame.log.Logger2;
import com.obdera.frame.utils.DateUtils;
import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.faq.config.SiteIds;
import com.obdera.medfy.phone.utils.AppConfig;
import com.obdera.medfy.phone.utils.BitmapManager;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class ImageUploadTask extends AsyncTask {
	private Context context;
	private Handler handler;
	private LinkedList<String> imagePaths;
	private String userId;

	public ImageUploadTask(Context context, Handler handler,
			LinkedList<String> imagePaths, String userId) {
		this.context = context;
		this.handler = handler;
		this.imagePaths = imagePaths;
		this.userId = userId;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		// The varargs are copied into a Map array, so each argument to execute must be a Map. Only
		// params[0] is used later, and it is reused for every file.
		return uploadImages(java.util.Arrays.copyOf(params, params.length, Map[].class));
	}

	@Override
	protected void onPostExecute(Object result) {
		showResult((String) result);
	}

	protected String uploadImages(Map<String, String>... params) {
		String dateString = DateUtils.formatDateTime(new Date());
		String pkeyString = "UPLOAD_KEY_PLACEHOLDER";
		String nameString = dateString + pkeyString;
		// The signature covers the date with its space. Only after signing is the space escaped as
		// %20 for the query string.
		String pkey = SignUtils.sign(nameString);
		dateString = dateString.replace(" ", "%20");

		String baseurl = AppConfig.getBaseUrl();
		String target = baseurl
				+ "/interfaces/interface.uploadattach.php?pkey=" + pkey
				+ "&time=" + dateString + "&uid=" + userId + "&siteid="
				+ SiteIds.siteId;
		// The fragment always starts with "<br />", and each accepted URL adds an img tag followed
		// by another "<br />". A failed upload is left out without notice, so with two paths of
		// which one fails, the fragment holds one img.
		StringBuffer result = new StringBuffer("<br />");
		Logger2.debug("uploadImage", Arrays.toString(imagePaths.toArray()));
		for (String path : imagePaths) {
			String resp = uploadFile(target, params[0], path);
			String url = parseResult(resp);
			if (StringUtils.isNotEmpty(url) && url.contains("http")) {
				result.append("<img src=\"" + url + "\" border=\"0\" alt=\"\" /><br />");
			}
		}
		return result.toString();
	}

	protected void showResult(String url) {
		super.onPostExecute(url);
		// A non-empty fragment goes out as what 3. Otherwise the text is parsed for a msg field,
		// which goes out as what 4, possibly null.
		if (StringUtils.isNotEmpty(url)) {
			Message message = handler.obtainMessage(3);
			message.obj = url;
			handler.sendMessage(message);
		} else {
			String msg = parseMessage(url);
			Message message = handler.obtainMessage(4);
			message.obj = msg;
			handler.sendMessage(message);
		}
	}

	private String parseResult(String url) {
		String result = null;
		try {
			// Parsing is tried only when the reply mentions "result". A null reply yields null.
			// Non-JSON text or a missing key throws, which is printed, and null is returned.
			if (url != null && url.contains("result")) {
				JSONObject json = new JSONObject(url);
				result = json.getString("result");
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return result;
	}

	private String parseMessage(String url) {
		String msg = null;
		try {
			if (StringUtils.isNotEmpty(url) && url.contains("msg")) {
				JSONObject json = new JSONObject(url);
				msg = json.getString("msg");
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return msg;
	}

	/**
	 * 
	 * android上传文件到服务器
	 * 
	 * @param RequestURL
	 *            请求的url
	 * @param filePath
	 *            需要上传的文件
	 * @return 返回响应的内容
	 */
	public String uploadFile(String RequestURL, Map<String, String> param,
			String filePath) {
		Logger2.info("uploadImage", RequestURL);
		for (Map.Entry<String, String> entry : param.entrySet()) {
			Logger2.info("uploadImage", entry.getKey() + "    " + entry.getValue());
		}

		String result = "";

		final String BOUNDARY = "---------------------------239738083042818571953359096"; // 边界标识
		final String PREFIX = "--";

		HttpClient httpClient = new DefaultHttpClient();
		ClientConnectionManager mgr = httpClient.getConnectionManager();
		mgr.closeIdleConnections(20, TimeUnit.SECONDS);

		// The name after the last slash: "/sdcard/a.jpg" gives "a.jpg". A path with no slash gives
		// lastIndexOf -1, so the whole path is kept.
		String sname = filePath.substring(filePath.lastIndexOf("/") + 1,
				filePath.length());
		System.out.println("sname::" + sname);
		HttpURLConnection conn = null;
		try {
			URL url = new URL(RequestURL);
			conn = (HttpURLConnection) url.openConnection();
			// 允许输入
			conn.setDoInput(true);
			// 允许输出
			conn.setDoOutput(true);
			// 不允许使用缓存
			conn.setUseCaches(false);
			// The connect timeout is 30 s and the read timeout 25 s; hitting either lands in the
			// catch block and yields "".
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(25000);
			// 请求方式
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			// 设置contenttType
			conn.setRequestProperty("Content-Type", "multipart/form-data" + ";"
					+ " boundary=" + BOUNDARY);

			StringBuilder sb = new StringBuilder();
			// Each extra field becomes one part: "--" plus boundary, CRLF, a Content-Disposition
			// header, a blank line, the value and CRLF.
			for (Map.Entry<String, String> entry : param.entrySet()) {
				sb.append(PREFIX);
				sb.append(BOUNDARY);
				sb.append("\r\n");
				sb.append("Content-Disposition: form-data; name=\""
						+ entry.getKey() + "\"\r\n\r\n");
				sb.append(entry.getValue());
				sb.append("\r\n");
			}

			// The image is loaded through the shared BitmapManager after it is sized to 960 by
			// 1280, saved under a timestamp name, and that cached copy is what gets uploaded. The
			// two logs give the original and cached sizes in KB.
			BitmapManager.getInstance().setSize(960, 1280);
			File file = new File(filePath);
			Logger2.debug("uploadImage", "file0 size : " + file.length()/1024);
			Bitmap bitmap = BitmapManager.getInstance().loadBitmap(file,
					context);
			String x = DateUtils.formatTimestamp(new Date());
			BitmapManager.getInstance().saveBitmap(x, bitmap, context);
			String catcheFileName = BitmapManager.getInstance().getCacheFile(x, context)
					.toString();
			File dd = new File(catcheFileName);
			Logger2.debug("uploadImage", "file1 size : " + dd.length()/1024);
			
			DataOutputStream outStream = new DataOutputStream(
					conn.getOutputStream());
			outStream.write(sb.toString().getBytes());
			// 发送文件数据
			outStream
					.write(("-----------------------------239738083042818571953359096\r\nContent-Disposition: form-data; "
							+ "name=\"file\"; filename=\""
							+ filePath.substring(
									filePath.lastIndexOf("/") + 1,
									filePath.length())
							+ "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes());
			Logger2.debug("uploadImage", filePath.substring(
					filePath.lastIndexOf("/"), filePath.length()));
			FileInputStream fis = new FileInputStream(catcheFileName);
			try {
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = fis.read(buffer)) != -1) {
					outStream.write(buffer, 0, len);
				}
			} finally {
				fis.close();
			}

			outStream.writeBytes("\r\n");
			// The closing boundary carries the extra trailing "--" that ends the multipart body.
			outStream.writeBytes(PREFIX + BOUNDARY + PREFIX + "\r\n");
			outStream.flush();
			outStream.close();

			InputStream is = conn.getInputStream();
			InputStreamReader isr = new InputStreamReader(is, "utf-8");
			BufferedReader br = new BufferedReader(isr);
			// Only the first line of the reply is kept; parseResult expects the whole JSON object
			// on that line.
			result = br.readLine();
			br.close();
			Logger2.info("uploadImage", result);
		} catch (Exception e) {
			// Any failure, from file access to HTTP, turns into "", which parseResult maps to
			// null, so the file is skipped.
			result = "";
			Logger2.info("uploadImage", "异常 : " + result);
			Logger2.info("uploadImage", e.toString());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}
}
