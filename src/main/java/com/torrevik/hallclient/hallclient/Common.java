/*
 * Fetches a URL over HTTP and parses the UTF-8 body as a JSON array of objects or as a single JSON
 * object. IO and JSON errors are both wrapped in a RuntimeException that carries the URL, so
 * callers can catch one type.
 */
package com.torrevik.hallclient.hallclient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 访问后台接口：返回商户数组或字典对象；网络或数据出错时抛出RuntimeException
 */
public class Common {

	public static JSONObject[] GetNearBuInfo(String url) {
		try {
			JSONArray array = new JSONArray(read(url));
			// An array element that is not an object makes getJSONObject throw, which fails the
			// whole call.
			JSONObject[] bu = new JSONObject[array.length()];
			for (int i = 0; i < array.length(); i++) {
				bu[i] = array.getJSONObject(i);
			}
			return bu;
		} catch (IOException | JSONException e) {
			throw new RuntimeException(url, e);
		}
	}

	public static JSONObject GetCategoryObject(String url) {
		try {
			return new JSONObject(read(url));
		} catch (IOException | JSONException e) {
			throw new RuntimeException(url, e);
		}
	}

	/**
	 * 系统属性hallclient.server设置时，请求发往该服务器（替换地址中的协议、主机与端口）
	 */
	private static String read(String url) throws IOException {
		URL address = new URL(url);
		String server = System.getProperty("hallclient.server");
		if (server != null) {
			address = new URL(server + address.getFile());
		}
		HttpURLConnection connection = (HttpURLConnection) address.openConnection();
		connection.setConnectTimeout(5000);
		connection.setReadTimeout(10000);
		try {
			// Any status other than 200 becomes an IOException, which the callers wrap as above.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException(url + ": HTTP " + connection.getResponseCode());
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
