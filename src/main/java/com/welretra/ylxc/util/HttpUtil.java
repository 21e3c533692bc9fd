/*
 * Sends form-encoded POST requests to the server whose base address is Contents.URL and returns
 * the reply body as text. getHttpObject adds the stored account fields to the caller's map and
 * then hands over to getHttp. getHttp reads the reply through readAll.
 */
package com.welretra.ylxc.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 网络请求
 */
public class HttpUtil {

	/**
	 * POSTs the map form-encoded to the server address + path; returns the body, or null on any
	 * failure.
	 */
	public static String getHttp(String path, HashMap<String, Object> hm) {
		// Every failure in building, sending or reading is caught below and turns into null.
		// Callers cannot tell a timeout from a bad address.
		try {
			StringBuilder body = new StringBuilder();
			// Pairs follow HashMap iteration order. A null value is sent as the text "null", so
			// {"q": "a b"} becomes "q=a+b".
			for (Map.Entry<String, Object> e : hm.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(Contents.URL + path).openConnection();
			// A connect timeout of 10 s and a read timeout of 20 s. Either one ends in the catch
			// and a null result.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			// With output enabled, HttpURLConnection sends the request as POST once the body is
			// written.
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// Any status other than 200 gives null, and the reply body is not read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			// The body is always decoded as UTF-8, whatever charset the reply declares.
			return new String(readAll(conn.getInputStream()), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Reads the stream to its end and closes it. */
	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// read returns -1 only at end of stream. Each chunk of up to 4096 bytes is copied as it
		// arrives.
		for (int n; (n = in.read(buf)) != -1;) {
			bytes.write(buf, 0, n);
		}
		in.close();
		return bytes.toByteArray();
	}

	/**
	 * Like getHttp, with the signed-in account (username, storeid) from the preferences added.
	 */
	public static String getHttpObject(String path, HashMap<String, Object> hm, Context context) {
		SharedPreferencesUtil sp = SharedPreferencesUtil.getInstance(context);
		// These puts change the caller's map and replace any values it had for these keys. An
		// unset preference is sent as "null".
		hm.put("username", sp.getStringValue("username"));
		hm.put("storeid", sp.getStringValue("storeid"));
		return getHttp(path, hm);
	}
}
