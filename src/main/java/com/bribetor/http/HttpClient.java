/*
 * Sends URL-encoded form posts and reads the reply as UTF-8 text, or opens a GET stream for a
 * resource. post prefixes a relative path with the configured server address and delegates to
 * postParticular, which encodes the pairs, writes the body and reads the whole response before
 * disconnecting.
 */
package com.bribetor.http;

import com.bribetor.util.ConfigurationHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * HTTP访问：表单POST到服务器地址(server.url)，或GET取资源流
 */
public class HttpClient {

	private static final String CHARSET = "UTF-8";

	/**
	 * 向服务器的相对路径提交表单
	 */
	public static String post(String path, List<BasicNameValuePair> params) throws Exception {
		// Plain concatenation, so the path must carry or omit its leading slash to suit the
		// configured base.
		return postParticular(ConfigurationHelper.getPropertyByStr("server.url") + path, params);
	}

	/**
	 * 向完整地址提交表单，返回响应内容
	 */
	public static String postParticular(String url, List<BasicNameValuePair> params) throws Exception {
		StringBuilder form = new StringBuilder();
		for (BasicNameValuePair pair : params) {
			// Pairs are joined with '&' in list order; an empty list posts an empty body.
			if (form.length() > 0) {
				form.append('&');
			}
			form.append(URLEncoder.encode(pair.getName(), CHARSET)).append('=');
			// A null value is sent as "name=" with nothing after the equals sign.
			if (pair.getValue() != null) {
				form.append(URLEncoder.encode(pair.getValue(), CHARSET));
			}
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
			// The body must be written and closed before getInputStream, which sends the request
			// and waits for the reply.
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes(CHARSET));
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				body.write(buffer, 0, len);
			}
			in.close();
			return new String(body.toByteArray(), CHARSET);
		} finally {
			// Runs on success and failure alike, including when an error status makes
			// getInputStream throw.
			conn.disconnect();
		}
	}

	/**
	 * GET取资源，返回内容流；失败返回null
	 */
	public static InputStream loadResource(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// getResponseCode sends the GET; any status other than 200 yields null.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			return null;
		}
		// The connection stays open for the stream, so the caller must close the stream when done.
		return conn.getInputStream();
	}
}
