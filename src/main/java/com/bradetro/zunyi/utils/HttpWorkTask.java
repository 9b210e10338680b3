/*
 * Collects the body parameters for one request and sends them through a single xUtils HttpUtils
 * client shared by all instances. The client is created lazily, with the static timeouts, on the
 * first send. Each send starts a new thread that calls the client, and results arrive through the
 * given RequestCallBack. The handler returned by that call is stored so that cancle can stop the
 * request.
 */
package com.bradetro.zunyi.utils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;

public class HttpWorkTask {
	
	/**
	 * Shared by every task and created only once, so timeout changes made after the first send
	 * never reach it.
	 */
	private static HttpUtils httpUtils;
	
	private static int conectTimeout = 15000;
	private static int resutTimeout = 15000;
	
	/**
	 * Body parameters of this task alone; the send thread reads them when it runs.
	 */
	RequestParams params = new RequestParams();
	
	public HttpWorkTask addBodyParams(String name,String value){
		params.addBodyParameter(name, value);
		return this;
	}
	
	public HttpWorkTask addBodyParams(String name,File value){
		params.addBodyParameter(name, value);
		return this;
	}
	
	public void sendPost(String url,RequestCallBack callBack){
		send(url, HttpMethod.POST, callBack,true);
	}
	
	public void sendPost(String url,boolean isCache,RequestCallBack callBack){
		send(url, HttpMethod.POST, callBack,isCache);
	}
	
	public void sendGet(String url,RequestCallBack callBack){
		send(url, HttpMethod.GET, callBack,true);
	}
	
	public void sendGet(String url,boolean isCache,RequestCallBack callBack){
		send(url, HttpMethod.GET, callBack,isCache);
	}
	
	private void send(final String url,final HttpMethod method,final RequestCallBack callBack,final boolean isCache){
		new Thread(){
			@Override
			public void run() {
				if(httpUtils==null){
					httpUtils=new HttpUtils(conectTimeout);
					httpUtils.configSoTimeout(resutTimeout);
				}
				// When the flag is true, the shared client's current cache expiry is set to 0
				// before sending; when it is false, whatever setting the client already has stays.
				if(isCache){
					httpUtils.configCurrentHttpCacheExpiry(0);
				}
				 httpHandler = httpUtils.send(method, url, params, callBack);
			}
	    }.start();
	}
	    
	HttpHandler httpHandler;

	/**
	 * Changes the static value for all tasks; it is read only when the shared client is first
	 * created.
	 */
	public HttpWorkTask setConectTimeout(int conectTimeout) {
		HttpWorkTask.conectTimeout = conectTimeout;
		return this;
	}

	public HttpWorkTask setResultTimeout(int resutTimeout) {
		HttpWorkTask.resutTimeout = resutTimeout;
		return this;
	}
	
	/**
	 * Cancels only after the send thread has stored its handler; before that, the call does
	 * nothing.
	 */
	public void cancle(){
		if(httpHandler!=null){
			httpHandler.cancel();
		}
	}
}
