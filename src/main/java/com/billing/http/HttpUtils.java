/*
 * Sends a string to a URL as the single form field "requestParams" in a UTF-8 URL-encoded POST,
 * then reads the reply body, Base64-decodes it and turns the bytes into GBK text. The two-argument
 * post supplies the 7-second default timeout and rethrows any failure as a new BillingException
 * with the same message and code. Every failure raised here, whether encoding, transport, timeout
 * or a non-200 status, carries code 9003, so callers tell them apart only by message.
 */
package com.billing.http;

import android.util.Base64;

import com.billing.main.Logs;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpUtils {

	private static final int REQUEST_CONNECTION_TIMEOUT = 7; // 设置请求超时7秒钟

	private HttpUtils() {

	}

	public static String post(String posturl, String params) throws BillingException {
		try {
			return post(posturl, params, REQUEST_CONNECTION_TIMEOUT);
		} catch (BillingException e) {
			e.printStackTrace();
			throw new BillingException(e.getMessage(), e.getCode());
		}
	}

	/**
	 * The timeout in seconds applies to both connecting and waiting for data.
	 */
	public static String post(String url, String params, int timeOutSeconds) throws BillingException {
		ArrayList<NameValuePair> postdata = new ArrayList<NameValuePair>();
		String jsonstr = params.toString();
		postdata.add(new BasicNameValuePair("requestParams", jsonstr));
		HttpPost httpPost = new HttpPost(url);
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(postdata, HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			throw new BillingException("httppost error", 9003);
		}
		HttpResponse httpResponse = null;
		String resultString = null;
		try {
			HttpClient defaultHttpClient = new DefaultHttpClient();
			// Both client parameters take milliseconds, so the default of 7 becomes 7000.
			defaultHttpClient.getParams().setParameter("http.socket.timeout", timeOutSeconds * 1000);
			defaultHttpClient.getParams().setParameter("http.connection.timeout", timeOutSeconds * 1000);
			httpResponse = defaultHttpClient.execute(httpPost);

			// Any status other than 200 is raised as an error before the body is read.
			if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new BillingException("http error", 9003);
			}
			resultString = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
			// Releases the request and the client's connections once the body is held as a string.
			httpPost.abort();
			defaultHttpClient.getConnectionManager().shutdown();
		} catch (SocketTimeoutException e) {
			throw new BillingException("SocketTimeoutException error", 9003);
		} catch (ConnectTimeoutException e) {
			throw new BillingException("ConnectTimeoutException error", 9003);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			throw new BillingException("protocol error", 9003);
		} catch (IOException e) {
			e.printStackTrace();
			throw new BillingException("io error", 9003);
		}
		try {
			// The server returns Base64 text, and the decoded bytes are read as GBK. If GBK is
			// unsupported, the exception is only printed and the raw Base64 text is returned
			// unchanged.
			resultString = new String(b64Decode(resultString.toString()), "GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Logs.logE("返回结果：", resultString);
		return resultString;
	}

	/**
	 * Returns null instead of throwing when decoding fails.
	 */
	public static byte[] b64Decode(String str) {
		byte[] bt = null;
		try {
			bt = Base64.decode(str, Base64.DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bt;
	}

}
