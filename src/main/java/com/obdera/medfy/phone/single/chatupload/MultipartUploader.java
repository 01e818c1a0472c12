/*
 * Posts form fields and files to a URL as one multipart/form-data body over HttpURLConnection and
 * returns the reply text. Field parts go first, then one part per file, then the closing boundary.
 * Any exception or non-200 status makes upload return null instead of throwing.
 */
package com.obdera.medfy.phone.single.chatupload;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * 以 multipart/form-data 上传文件和参数
 */
public class MultipartUploader {

	/**
	 * Every part starts with "--" plus this string, and the body ends with it followed by "--".
	 */
	private static final String BOUNDARY = "----MedfyUploadBoundary";
	private static final String LINE_END = "\r\n";

	/**
	 * 文件依次以 file、file1、file2... 为字段名上传
	 * 
	 * @return 服务器的应答, 失败时返回 null
	 */
	public static String upload(String url, Map<String, String> params, List<String> filePaths) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// A 15 s connect timeout and a 30 s read timeout; exceeding either throws, which ends
			// in a null result.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					// Each field becomes its own part with a name header, a blank line and the
					// value.
					out.writeBytes("--" + BOUNDARY + LINE_END);
					out.writeBytes("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END + LINE_END);
					// The value is written as UTF-8 bytes so non-ASCII text survives. A null value
					// throws inside the try, so the method returns null.
					out.write(entry.getValue().getBytes("UTF-8"));
					out.writeBytes(LINE_END);
				}
			}
			// File parts are named file, file1, file2 and so on; for example, the third path is
			// sent as "file2". A null list throws and ends in null.
			for (int i = 0; i < filePaths.size(); i++) {
				File file = new File(filePaths.get(i));
				out.writeBytes("--" + BOUNDARY + LINE_END);
				// Encoded with getBytes rather than writeBytes, because writeBytes keeps only the
				// low byte of each char and would garble non-ASCII file names.
				out.write(("Content-Disposition: form-data; name=\"file" + (i == 0 ? "" : String.valueOf(i))
						+ "\"; filename=\"" + file.getName() + "\"" + LINE_END).getBytes("UTF-8"));
				out.writeBytes("Content-Type: application/octet-stream" + LINE_END + LINE_END);
				InputStream in = new FileInputStream(file);
				try {
					// The input is closed in finally even when copying fails, before the exception
					// reaches the outer catch.
					copy(in, out);
				} finally {
					in.close();
				}
				out.writeBytes(LINE_END);
			}
			out.writeBytes("--" + BOUNDARY + "--" + LINE_END);
			out.flush();
			out.close();
			// Any status other than 200, including other 2xx codes, counts as failure.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			try {
				copy(in, body);
			} finally {
				in.close();
			}
			return body.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				// Runs on every path, including the early null returns.
				conn.disconnect();
			}
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		// Reads until end of stream (-1), writing only the n bytes filled each time.
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}
}
