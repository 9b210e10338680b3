/*
 * Parses the govern array of a response into Channel objects. A missing or empty array gives an
 * empty list, while any parse error gives null, so callers must handle both.
 */
package com.bradetro.zunyi.protocol;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bradetro.zunyi.bean.Channel;

import java.util.ArrayList;

public class GovernProtocol extends BaseProtocol<Channel> {
	public GovernProtocol(String key) {
		super(key);
	}

	@Override
	public ArrayList<Channel> parseJson(String content) {
		ArrayList<Channel> list=new ArrayList<Channel>();
		try {
			JSONObject json=JSONObject.parseObject(content);
			JSONArray array=json.getJSONArray("govern");
			if(array!=null&&array.size()>0){
				list=(ArrayList<Channel>) JSONArray.parseArray(array.toJSONString(), Channel.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
			list=null;
		}
		return list;
	}
}
