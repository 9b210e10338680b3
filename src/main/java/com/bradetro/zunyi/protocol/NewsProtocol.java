/*
 * Parses the contentList array of a response into News objects. A missing contentList throws
 * inside the try and so returns null; an empty array gives an empty list.
 */
package com.bradetro.zunyi.protocol;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bradetro.zunyi.bean.News;

import java.util.ArrayList;

public class NewsProtocol extends BaseProtocol<News> {
	public NewsProtocol(String key) {
		super(key);
	}

	@Override
	public ArrayList<News> parseJson(String content) {
		ArrayList<News> list=new ArrayList<News>();
		try {
			JSONObject json=JSONObject.parseObject(content);
			JSONArray array=json.getJSONArray("contentList");
			array.toJSONString();
			if(array!=null&&array.size()>0){
				list=(ArrayList<News>) JSONArray.parseArray(array.toJSONString(), News.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
			list=null;
		}
		return list;
	}
}
