/*
 * Blocking HTTP helpers built on the Apache client. httpGet adds device and channel parameters
 * through buildUrl, fetches the page and returns its body as text; httpPost sends form fields and
 * returns the body. Both set 15-second connect and read timeouts, make a single attempt, and
 * return null on a non-200 status or any exception. Callers run them off the main thread, as
 * UpdateCheckThread does.
 */
package com.lanvafen.v8launcher.utils;

import android.app.Application;
import android.util.Log;

import com.lanvafen.v8launcher.LaucherApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpUtil {
	private static final String logTag = HttpUtil.class.getSimpleName();

	public static String httpGet(final String url) {
		boolean running = true;
		String ret = null;
		String requestUrl = buildUrl(url);
		Log.e(logTag, "httpRequest url=" + requestUrl);
		// The bound of one allows only one attempt; running can only end the loop early, after a
		// success.
		for (int i = 0; i < 1 && running; ++i) {
			BufferedReader reader = null;
			try {
				String newUrl = new String(requestUrl.getBytes(), "UTF-8");
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(newUrl);
				HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000);
				HttpConnectionParams.setSoTimeout(client.getParams(), 15000);
				HttpResponse response = client.execute(get);
				if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					// A non-200 status leaves ret null.
					break;
				}
				reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
				StringBuffer sb = new StringBuffer("");
				String line = "";
				// readLine strips line breaks, so the lines of the body are joined with nothing
				// between them.
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
				reader.close();
				ret = sb.toString();
				// A null value, bare or quoted, reads as an empty string; the word elsewhere is kept.
				ret = ret.replaceAll("(?<=\"):\\s*(null|\"null\")(?=\\s*[,}])", ":\"\"");
				running = false;
			} catch (Exception e) {
				running = true;
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return ret;
	}

	public static String httpPost(final String url, String[] names, String[] values) {
		boolean running = true;
		String ret = null;
		for (int i = 0; i < 1 && running; ++i) {
			BufferedReader reader = null;
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(url);
				List params = new ArrayList();
				// Names and values are paired by index, so values must be at least as long as
				// names; a shorter array throws inside the try and the method returns null.
				for (int j = 0; j < names.length; ++j) {
					params.add(new BasicNameValuePair(names[j], values[j]));
				}

				// The fields are sent form-encoded as UTF-8.
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
				httpPost.setEntity(entity);
				HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 15000);
				HttpConnectionParams.setSoTimeout(httpClient.getParams(), 15000);
				HttpResponse httpResp = httpClient.execute(httpPost);

				if (httpResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					ret = EntityUtils.toString(httpResp.getEntity());
				}
				running = false;
			} catch (Exception e) {
				running = true;
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
					}
				}
			}
		}

		return ret;
	}

	/**
	 * Appends the query with "&" if src already has a "?", otherwise with "?": "a/b" becomes
	 * "a/b?deviceId=..." and "a/b?x=1" becomes "a/b?x=1&deviceId=...". The values are inserted as
	 * they are, without URL encoding.
	 */
	public static String buildUrl(String src) {
		Application context = LaucherApplication.getInstance();
		String url = src;
		if (url.indexOf("?") >= 0)
			url += "&";
		else
			url += "?";
		// Any connection other than Wi-Fi is reported as this label.
		String network = "2/3/4G";
		if (DeviceUtil.isWifi(context)) {
			network = "wifi";
		}
		String params = String.format("deviceId=%s&root=%d&system=%s&version=%s&network=%s&ip=%s&language=%s&channel=%s", DeviceUtil.getDeviceId(context), DeviceUtil.getRootState(),
				DeviceUtil.getSystemVersion(), DeviceUtil.getVersionName(context), network, DeviceUtil.getIpAddress(), DeviceUtil.getLanguage(context), AppConfig.channel);
		url += params;
		return url;
	}
}
