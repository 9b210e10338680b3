// Stand-in for xUtils 2 (com.lidroid.xutils): sends a request on a new thread; see http.HttpHandler.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

public class HttpUtils {

	private final int connTimeout;
	private int soTimeout;

	public HttpUtils(int connTimeout) {
		this.connTimeout = connTimeout;
	}

	public void configSoTimeout(int soTimeout) {
		this.soTimeout = soTimeout;
	}

	public void configCurrentHttpCacheExpiry(long expiry) {
		// Nothing is cached here: every request goes to the server.
	}

	/** GET sends the url as given; POST sends params as its body. The body comes back as a String. */
	public HttpHandler send(HttpMethod method, String url, RequestParams params, RequestCallBack<String> callBack) {
		HttpHandler handler = new HttpHandler(method, url, params, callBack, connTimeout, soTimeout);
		new Thread(handler).start();
		return handler;
	}
}
