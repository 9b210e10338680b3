// Stand-in for xUtils 2 (com.lidroid.xutils): one request that HttpUtils.send runs on its own thread with
// HttpURLConnection; every callback is posted to the main thread, none after cancel().
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHandler implements Runnable {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final HttpMethod method;
	private final String url;
	private final RequestParams params;
	private final RequestCallBack<String> callBack;
	private final int connTimeout;
	private final int soTimeout;
	private volatile boolean cancelled;

	public HttpHandler(HttpMethod method, String url, RequestParams params, RequestCallBack<String> callBack,
			int connTimeout, int soTimeout) {
		this.method = method;
		this.url = url;
		this.params = params;
		this.callBack = callBack;
		this.connTimeout = connTimeout;
		this.soTimeout = soTimeout;
	}

	/**
	 * Only drops the callbacks still to come; the connection is not aborted and the request runs
	 * to its end, unlike xUtils, whose cancel also aborts the request.
	 */
	public void cancel() {
		cancelled = true;
	}

	@Override
	public void run() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(encodeUrl(url)).openConnection();
			conn.setConnectTimeout(connTimeout);
			conn.setReadTimeout(soTimeout);
			conn.setRequestMethod(method.name());
			if (method == HttpMethod.POST && params != null) {
				upload(conn);
			}
			final int code = conn.getResponseCode();
			final String message = conn.getResponseMessage();
			if (code < 200 || code >= 300) {
				deliver(new Runnable() {
					@Override
					public void run() {
						callBack.onFailure(new HttpException(code + " " + message), message);
					}
				});
				return;
			}
			final String body = read(conn.getInputStream(), conn.getContentType());
			deliver(new Runnable() {
				@Override
				public void run() {
					callBack.onSuccess(new ResponseInfo<String>(body));
				}
			});
		} catch (final IOException e) {
			deliver(new Runnable() {
				@Override
				public void run() {
					callBack.onFailure(new HttpException(e), e.getMessage());
				}
			});
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** Writes the body in pieces, reporting the progress after each. */
	private void upload(HttpURLConnection conn) throws IOException {
		final byte[] body;
		if (params.hasFile()) {
			String boundary = "----" + System.currentTimeMillis();
			body = params.multipartBody(boundary);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		} else {
			body = params.formBody();
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		}
		conn.setDoOutput(true);
		conn.setFixedLengthStreamingMode(body.length);
		OutputStream out = conn.getOutputStream();
		for (int off = 0; off < body.length; ) {
			int n = Math.min(8192, body.length - off);
			out.write(body, off, n);
			off += n;
			final long current = off;
			deliver(new Runnable() {
				@Override
				public void run() {
					callBack.onLoading(body.length, current, true);
				}
			});
		}
		out.close();
	}

	private void deliver(final Runnable callback) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!cancelled) {
					callback.run();
				}
			}
		});
	}

	/** Percent-encodes spaces and non-ASCII characters as UTF-8; everything else, %XX included, stays. */
	private static String encodeUrl(String url) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (byte b : url.getBytes("UTF-8")) {
			int c = b & 0xff;
			if (c <= ' ' || c >= 0x7f) {
				sb.append(String.format("%%%02X", c));
			} else {
				sb.append((char) c);
			}
		}
		return sb.toString();
	}

	/** The body in the charset the Content-Type names, UTF-8 when it names none. */
	private static String read(InputStream in, String contentType) throws IOException {
		String charset = "UTF-8";
		int i = contentType == null ? -1 : contentType.toLowerCase().indexOf("charset=");
		if (i >= 0) {
			charset = contentType.substring(i + 8).split(";")[0].trim();
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) != -1; ) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toString(charset);
	}
}
