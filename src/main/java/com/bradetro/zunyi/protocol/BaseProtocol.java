/*
 * Loads text from a URL and turns it into a typed list through the subclass's parseJson. When both
 * key and a file name are given, getContent saves the URL's content to CACHEPATH/key/filename and
 * reads it back, e.g. key news with news_2.json; otherwise it reads over HTTP directly.
 * getArrayList returns null for empty content and otherwise whatever parseJson returns.
 */
package com.bradetro.zunyi.protocol;

import android.text.TextUtils;

import com.bradetro.zunyi.utils.FileUtils;
import com.bradetro.zunyi.utils.SPUtils;

import java.io.File;
import java.util.ArrayList;

public abstract class BaseProtocol<T> {
	String key;
	int cachtime=3*60*1000;
	public BaseProtocol() {
	}
	public BaseProtocol(String key) {
		this.key=key;
	}
	/**
	 * Clears every entry of the store SPUtils.getCacheSp returns; cache files are not touched.
	 */
	public void beginRefresh(){
		SPUtils.getCacheSp().edit().clear().apply();
	}
	
    public ArrayList<T> getArrayList(String url) {
    	return getArrayList(url,"");
    }
	public ArrayList<T> getArrayList(String url,String filename) {
		String json = getContent(url,filename);
		ArrayList<T> list=null;
		if(TextUtils.isEmpty(json)){
			list=null;
		}else{
			list=new ArrayList<T>();
			if(!TextUtils.isEmpty(json)){
				list=parseJson(json);
			}
		}
		return list;
	}
	public String getContent(String url) {
		return getContent(url,"");
	}
	public String getContent(String url,String filename){
		String result;
		if(!TextUtils.isEmpty(key)&&!TextUtils.isEmpty(filename)){
			//如果有传入缓存文件名
			String dirpath=FileUtils.CACHEPATH+File.separator+key+File.separator;
			if(!new File(dirpath).exists()){
				new File(dirpath).mkdirs();
			}
			String filepath=dirpath+filename;
			FileUtils.saveFile(url, filepath);
			result=FileUtils.readFile(filepath);
		}else{
			result=FileUtils.readhttpFile(url, false);
		}
		return result;
	}
	public abstract ArrayList<T> parseJson(String json);
	public String getKey() {
		return key;
	}
	public void setKey(String key) {
		this.key = key;
	}
	
}
