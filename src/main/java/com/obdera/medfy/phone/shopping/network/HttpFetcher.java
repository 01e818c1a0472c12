/*
 * Fetches a URL with an HTTP GET carrying the authorization header from DeviceUtils2 and returns
 * the body decoded as UTF-8, or null on failure. When the host name cannot be resolved, fetch asks
 * HostResolver for the host's addresses. It then retries once through IpUrlFetcher with the first
 * address in place of the host. The call blocks until a response arrives or a timeout expires.
 */
package com.obdera.medfy.phone.shopping.network;

import android.util.Log;

import com.android.volley.toolbox.HostResolver;
import com.android.volley.toolbox.IpUrlFetcher;
import com.obdera.frame.utils.DeviceUtils2;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * 用get方法从网络获取数据，使用UTF-8解码
 */
@SuppressWarnings("deprecation")
public class HttpFetcher {
    private static final String logTag = HttpFetcher.class.getSimpleName();

    /**
     * 以get方法获取URL内容
     */
    public static String fetch(String destUrl) {
        DefaultHttpClient httpClient = null;
        try {
            // 100000 ms, or 100 seconds, applies to both connecting and waiting for data.
            final int timeout = 100000;
            BasicHttpParams httpParameters = new BasicHttpParams();
            // Set the timeout in milliseconds until a connection is established.
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);
            // Set the default socket timeout (SO_TIMEOUT)
            // in milliseconds which is the timeout for waiting for data.
            HttpConnectionParams.setSoTimeout(httpParameters, timeout);
            httpClient = new DefaultHttpClient(httpParameters);

            // 在GET方法中打开目标URL
            HttpGet httpget = new HttpGet(destUrl);
            httpget.setHeader("authorization", DeviceUtils2.getAuthorization());
            HttpResponse response = httpClient.execute(httpget);
            int methodState = response.getStatusLine().getStatusCode();
            // Any status other than 200 aborts the request and returns null, the same result as a
            // network failure.
            if (methodState != HttpStatus.SC_OK) {
                httpget.abort();
                Log.e(logTag, String.valueOf(response.getStatusLine().getStatusCode()));
                return null;
            }
            // 用UTF-8解码信息
            HttpEntity entity = response.getEntity();

            // A 200 response without an entity yields an empty string, not null.
            String body = "";
            if (entity != null) {
                body = EntityUtils.toString(entity, "UTF-8");
            }
            return body;
        } catch (UnknownHostException ex) {
            // 访问URL失败.
            // 取域名下的多个IP地址
            HostResolver resolver = new HostResolver();

            // 提取域名
            String domain = extractHost(destUrl);
            // Only the first entry of this list is used, and only when the list holds at least
            // one entry. With none, the method falls through and returns null.
            List<String> ipAddresses = resolver.resolve(domain);
            // 提取到至少一个IP
            if (ipAddresses.size() > 0) {
                // The first occurrence of the host in the URL is replaced by the address, and the
                // host name is passed separately to IpUrlFetcher.
                String ipUrl = destUrl.replaceFirst(domain, ipAddresses.get(0));
                IpUrlFetcher fetcher = new IpUrlFetcher();
                // 请求IP地址
                return fetcher.fetch(ipUrl, domain);
            }
        } catch (Exception e) {
            // Any other failure is logged and ends in the null return below.
            Log.e(logTag, e.toString());
        } finally {
            // Runs on every path, including after the address-based retry returns, and releases
            // the client's connections.
            httpClient.getConnectionManager().shutdown();
        }
        return null;
    }



    /** 通过URL提取域名 */
    private static String extractHost(String destURL) {
        // A null or malformed URL yields an empty string.
        if (destURL == null) {
            return "";
        }
        String host = "";
        try {
            URL url = new URL(destURL);
            host = url.getHost();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return host;
    }
}
