package com.lantalix.zm.common.network;

import com.lantalix.zm.http.HttpDownUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

/**
 * One request to the app's server: method 1 posts the parameters as an URL-encoded form, any
 * other method sends them in the query.
 */
public class HttpAction {

	public static final int METHOD_POST = 1;
	private final int method;
	private final List<NameValuePair> params = new ArrayList<NameValuePair>();
	private String uri;
	/** -1 until an answer arrives, so a request that never reached the server reports -1. */
	private int statusCode = -1;

	public HttpAction(int method) {
		this.method = method;
	}

	public void addBodyParam(List<NameValuePair> extraParams) {
		params.addAll(extraParams);
	}

	public void setUri(String uri) {
		this.uri = HttpDownUtil.serverUrl(uri);
	}

	public int getStatusCode() {
		return statusCode;
	}

	/**
	 * Blocks until the whole answer is read; an answer other than 200 throws.
	 */
	public byte[] execute() throws Exception {
		HttpRequestBase request;
		if (method == METHOD_POST) {
			HttpPost post = new HttpPost(uri);
			post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			request = post;
		} else {
			request = new HttpGet(new URIBuilder(uri).addParameters(params).build());
		}
		// The server speaks plain http. Android's own legacy org.apache.http.conn.ssl classes stand
		// in the way of HttpClient's TLS setup, so only the plain socket factory is registered.
		Registry<ConnectionSocketFactory> registry = RegistryBuilder.<ConnectionSocketFactory>create()
				.register("http", PlainConnectionSocketFactory.getSocketFactory()).build();
		CloseableHttpClient client = HttpClients.custom()
				.setConnectionManager(new BasicHttpClientConnectionManager(registry)).build();
		try {
			HttpResponse response = client.execute(request);
			statusCode = response.getStatusLine().getStatusCode();
			byte[] data = EntityUtils.toByteArray(response.getEntity());
			if (statusCode != 200) {
				throw new IOException("HTTP " + statusCode);
			}
			return data;
		} finally {
			client.close();
		}
	}
}
