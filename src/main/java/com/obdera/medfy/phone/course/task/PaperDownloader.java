/*
 * Downloads the handout (讲义) and its time points for one course video into saveDir. Constructing
 * the object requests the new-format handout, whose response is parsed on a background thread. A
 * code of "2" switches to the old-format chain, which requests the old handout and, when that
 * arrives, the old time points. Every request first checks network availability and does nothing
 * when offline, and request errors are only logged. Both paths write paper.xml and timepoint.xml
 * in saveDir and save image mappings through ImageStore.
 */
package com.obdera.medfy.phone.course.task;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.InputStreamRequest;
import com.obdera.classroom.cdelplayer.paper.NewPaperParser;
import com.obdera.classroom.cdelplayer.paper.OldPaperParser;
import com.obdera.download.down.DownloadTask;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.SignUtils;
import com.obdera.frame.extra.ConfigManager;
import com.obdera.frame.log.Logger2;
import com.obdera.frame.utils.DateUtils;
import com.obdera.frame.utils.EncodingUtils;
import com.obdera.frame.utils.FileUtils;
import com.obdera.frame.utils.ImageStore;
import com.obdera.frame.utils.NetworkUtils;
import com.obdera.frame.utils.StreamUtils;
import com.obdera.frame.utils.StringUtils;

import java.io.File;
import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 讲义下载
 */
public class PaperDownloader {

	private Context context;

	/** 讲义地址 */
	private String pathUrl;

	/** 课程视频信息 */
	private DownloadTask cware;

	/** 存放地址 */
	private String saveDir;

	public PaperDownloader(Context context, String pathUrl, DownloadTask cware,
			String saveDir) {
		this.context = context;
		this.pathUrl = pathUrl;
		this.cware = cware;
		this.saveDir = saveDir;

		// Creating the object starts the download; there is no separate start call.
		requestNewPaper();
	}

	/** 请求旧讲义 */
	private void requestOldPaper() {
		Logger2.info("DownloadPaper", "请求旧讲义");
		if (NetworkUtils.isNetworkAvailable(context)) {

			Map<String, String> params = new HashMap<>();
			// Pkey signs a fixed prefix plus the same timestamp sent as Ptime, so both values must
			// come from this single formatDate call.
			String time = DateUtils.formatDate(new Date());
			String pkey = "PKEY_SALT_PLACEHOLDER" + time;

			params.put("Pkey", SignUtils.sign(pkey));
			params.put("Ptime", time);
			params.put("id", StringUtils.toSafeString(cware.getId()));
			params.put("pathurl", pathUrl);

			// The old endpoints are built from the "classapi" config property, while the new one
			// uses "classxapi".
			final String url = StringUtils
					.buildUrl(
							ConfigManager.getInstance().getConfig()
									.getProperty("classapi")
									+ "/wangxiao/api/getKcjy.ashx", params);
			InputStreamRequest request = new InputStreamRequest(Request.Method.GET, url,
					new Response.Listener<InputStream>() {
						@Override
						public void onResponse(InputStream in) {
							handleStream(in);
						}

						// The time-point request is queued as soon as the save thread starts, not
						// after the handout has been written.
						private void handleStream(InputStream is) {
							// 讲义内容保存
							savePaper(is);
							// 讲义时间点保存
							requestOldTimepoint();
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Logger2.error("DownloadPaper", error.toString());
							Logger2.error("DownloadPaper", "旧讲义url=" + url);
						}
					});
			BaseApplication.getInstance().addToRequestQueue(request);
		}
	}

	/** 请求旧时间点 */
	private void requestOldTimepoint() {
		Logger2.info("DownloadPaper", "请求旧时间点");
		if (NetworkUtils.isNetworkAvailable(context)) {

			Map<String, String> params = new HashMap<>();
			String time = DateUtils.formatDate(new Date());
			String pkey = "PKEY_SALT_PLACEHOLDER" + time;

			params.put("Pkey", SignUtils.sign(pkey));
			params.put("Ptime", time);
			params.put("id", StringUtils.toSafeString(cware.getId()));
			params.put("pathurl", pathUrl);

			final String url = StringUtils.buildUrl(ConfigManager
					.getInstance().getConfig().getProperty("classapi")+"/wangxiao/api/getTime.ashx",
					params);
			InputStreamRequest request = new InputStreamRequest(url,
					new Response.Listener<InputStream>() {
						@Override
						public void onResponse(InputStream in) {
							handleStream(in);
						}

						private void handleStream(InputStream is) {
							// Unlike the handout saves, this reads the stream and writes the file
							// on the response callback's own thread, with a null encoding.
							saveTimepoint(is);
						}

					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Logger2.error("DownloadPaper", error.toString());
							Logger2.error("DownloadPaper", "旧时间点url=" + url);
						}
					});
			BaseApplication.getInstance().addToRequestQueue(request);
		}
	}

	/** 请求新讲义 */
	private void requestNewPaper() {
		Logger2.info("DownloadPaper", "请求新讲义");
		if (NetworkUtils.isNetworkAvailable(context)) {
			final String cwareID = StringUtils.toSafeString(cware.getId());
			String coursewareUrl = cware.getCwareId();
			String keytime = DateUtils.formatDate(new Date());
			// The key is the MD5 of cware id, then the numeric id, then keytime, then a fixed
			// suffix. The same three values are sent as cwareID, id and keytime, so their order in
			// the hash must stay as it is.
			String md5 = SignUtils.md5(coursewareUrl + cwareID + keytime
					+ "KCJY_KEY_PLACEHOLDER");

			Map<String, String> params = new HashMap<>();
			params.put("cwareID", coursewareUrl);
			params.put("id", cwareID);
			params.put("keytime", keytime);
			params.put("key", md5);

			final String url = StringUtils.buildUrl(ConfigManager.getInstance()
					.getConfig().getProperty("classxapi") + "/Netwangxiao/api/GetKcjy.aspx",
					params);

			InputStreamRequest request = new InputStreamRequest(Request.Method.GET, url,
					new Response.Listener<InputStream>() {
						@Override
						public void onResponse(InputStream in) {
							handleStream(in);
						}

						private void handleStream(InputStream is) {
							handleNewResponse(is);
						}

					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							Logger2.error("DownloadPaper", error.toString());
							Logger2.error("DownloadPaper", "新讲义url=" + url);
						}
					});
			BaseApplication.getInstance().addToRequestQueue(request);

		}
	}

	/** 保存旧讲义 */
	private void savePaper(final InputStream is) {
		if (is != null) {
			new Thread() {
				public void run() {
					String imgHost = ConfigManager.getInstance().getConfig()
							.getProperty("imageapi");
					// Reading and parsing run on a new thread so the response callback is not
					// blocked by file and image work.
					String xml = StreamUtils.readStream(is);
					HashMap<String, Object> returnMap = OldPaperParser.parse(
							xml, pathUrl, saveDir, imgHost);
					// When the parser returns null, nothing is written.
					if (returnMap != null) {
						String html = (String) returnMap.get("html");
						HashMap<String, String> imgMap = (HashMap<String, String>) returnMap
								.get("map");
						Iterator<Entry<String, String>> iter = imgMap
								.entrySet().iterator();
						while (iter.hasNext()) {
							Map.Entry<String, String> entry = iter.next();
							// Each key/value pair of the parser's image map is handed to
							// ImageStore.
							ImageStore.save(entry.getKey(),
									entry.getValue());
						}
						String filePath = saveDir + File.separator
								+ "paper.xml";
						// Overwrites any earlier paper.xml in saveDir, using the encoding reported
						// for the context.
						FileUtils.writeFile(filePath, html,
								EncodingUtils.getEncoding(context));
					}
				};
			}.start();
		}
	}

	/** 保存旧时间点 */
	private void saveTimepoint(final InputStream is) {
		if (is != null) {
			String json = StreamUtils.readStream(is);
			String timepointPath = saveDir + File.separator + "timepoint.xml";
			FileUtils.writeFile(timepointPath, json, null);
		}
	}

	/** 解析和保存新的讲义 */
	private void handleNewResponse(final InputStream is) {
		if (is != null) {
			new Thread() {
				public void run() {
					Map<String, Object> returnMap = NewPaperParser
							.parse(is);
					// Code "1" saves the handout and time list, "2" falls back to the old server,
					// and anything else is logged.
					String code = (String)returnMap.get("code");
					//请求讲义内容成功
					if (code.equals("1")) {
						List tList = (List) returnMap
								.get("timelist");
						String paper = (String) returnMap.get("paper");
						
						// Rewrites the handout's image URLs to local paths before it is written,
						// so the saved paper.xml points at the files named in imgMap.
						Map<String, Object> contentMap = parsePaperHtml(paper, saveDir);
						String html = (String) contentMap.get("html");
						HashMap<String, String> imgMap = (HashMap<String, String>) contentMap.get("map");
						Iterator<Entry<String, String>> iter = imgMap.entrySet().iterator();
						while (iter.hasNext()) {
							Entry<String, String> entry = iter.next();
							ImageStore.save(entry.getKey(),
									entry.getValue());
						}
						// 保存讲义
						String encoding = EncodingUtils.getEncoding(context);
						FileUtils.writeFile(saveDir + File.separator
								+ "paper.xml", html, encoding);
						// 保存时间点
						String timepointPath = saveDir + File.separator
								+ "timepoint.xml";
						NewPaperParser.save(tList, new File(
								timepointPath));
					} else if (code.equals("2")) { 
						//调用旧服务器的讲义 
						requestOldPaper(); 
					} else {
						Logger2.error("DownloadPaper", "讲义下载失败");
					}
				};
			}.start();
		}
	}
	
	
	/**
	 * 提取讲义中的图片地址保存
	 */
	public static HashMap<String, Object> parsePaperHtml(String paper, String saveDir){
		HashMap<String, Object> map = new HashMap<>();
		HashMap<String, String> imgMap = new HashMap<>();
		String re = "[\"|']((http://)([^\"|^']+.[g|j|G|J][i|p|I|P][f|g|F|G]))[\"|']";
		Pattern p = Pattern.compile(re);
		Matcher matcher = p.matcher(paper);
		while (matcher.find()) {
			String imgUrl = matcher.group(1);
			String newUrl = "";
			// A URL seen before reuses its mapped path, so repeated matches add no new entries.
			if (imgMap.get(imgUrl) == null || imgMap.get(imgUrl) == "") {
				String md5 = SignUtils.md5(imgUrl);
				String picName = saveDir + "/" + md5 + ".gif";
				newUrl = picName;
				imgMap.put(imgUrl, newUrl);
			} else {
				newUrl = imgMap.get(imgUrl);
			}
			// The matcher keeps scanning the original text while replace rewrites every occurrence
			// in the working copy; later matches of the same URL find nothing left to replace.
			paper = paper.replace(matcher.group(1), newUrl);
		}
		map.put("html", paper);
		map.put("map", imgMap);
		return map;
	}

}
