package com.android.volley.toolbox;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Not in stock Volley: a GET sent to a URL whose host was replaced by an IP address, carrying
 * the original host name in the Host header. Returns the body as UTF-8 text, or null when the
 * server does not answer 200 or cannot be reached.
 */
public class IpUrlFetcher {

	public String fetch(String ipUrl, String host) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(ipUrl).openConnection();
			connection.setRequestProperty("Host", host);
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
