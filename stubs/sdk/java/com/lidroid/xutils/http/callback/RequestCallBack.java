// Stand-in for xUtils 2 (com.lidroid.xutils): what HttpUtils.send reports to, always on the main thread.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

	/** Called while a POST body is written. */
	public void onLoading(long total, long current, boolean isUploading) {
	}

	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	/** An I/O error or a status outside 2xx. */
	public abstract void onFailure(HttpException error, String msg);
}
