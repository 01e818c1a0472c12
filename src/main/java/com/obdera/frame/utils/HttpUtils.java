/*
 * Posts a multipart/form-data body built by hand over HttpURLConnection: each text field becomes
 * its own part, then the file is streamed as one octet-stream part, and a closing boundary ends
 * the body. The response is read only after the body has been written and the output stream
 * closed. An IOException or a non-200 status yields "", and the connection is disconnected in
 * finally once it has been opened.
 */
package com.obdera.frame.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;

/**
 * HTTP工具
 */
public class HttpUtils {

	/**
	 * 以multipart表单POST上传文件
	 * 
	 * @param url
	 *            上传地址
	 * @param params
	 *            表单字段
	 * @param uploadName
	 *            文件字段名
	 * @param filePath
	 *            文件路径
	 * @return 响应内容, 失败时为""
	 */
	public static String uploadFile(String url, Map<String, String> params,
			String uploadName, String filePath) {
		// A random UUID of 36 characters serves as the boundary; the boundary must not occur
		// inside any field value or the file content.
		String boundary = UUID.randomUUID().toString();
		HttpURLConnection conn = null;
		try {
			File file = new File(filePath);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type",
					"multipart/form-data; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			if (params != null) {
				for (Entry<String, String> entry : params.entrySet()) {
					// Each part is "--boundary", CRLF, the disposition header, a blank line, the
					// value and CRLF, encoded as UTF-8 so non-ASCII names and values keep their
					// bytes.
					out.write(("--" + boundary + "\r\n"
							+ "Content-Disposition: form-data; name=\""
							+ entry.getKey() + "\"\r\n\r\n" + entry.getValue() + "\r\n")
							.getBytes("UTF-8"));
				}
			}
			out.write(("--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"" + uploadName
					+ "\"; filename=\"" + file.getName() + "\"\r\n"
					+ "Content-Type: application/octet-stream\r\n\r\n")
					.getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			try {
				// Copies in 4096-byte chunks so the whole file is never held in memory.
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				in.close();
			}
			// The leading CRLF ends the file data, and the trailing "--" marks the final boundary.
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.flush();
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// Reuses the upload buffer and len for reading the response.
			while ((len = is.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			is.close();
			return bos.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
