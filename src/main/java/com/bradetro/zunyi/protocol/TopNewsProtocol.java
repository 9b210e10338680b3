/*
 * Parses the array under key k into TopItem objects. It starts from null, so a missing or empty
 * array returns null, as does any parse error.
 */
package com.bradetro.zunyi.protocol;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bradetro.zunyi.bean.TopItem;

import java.util.ArrayList;

public class TopNewsProtocol extends BaseProtocol<TopItem> {
	public TopNewsProtocol(String key) {
		super(key);
	}

	@Override
	public ArrayList<TopItem> parseJson(String content) {
		ArrayList<TopItem> list=null;
		try {
			JSONObject json=JSONObject.parseObject(content);
			JSONArray array=json.getJSONArray("k");
			if(array!=null&&array.size()>0){
				list=(ArrayList<TopItem>) JSONArray.parseArray(array.toJSONString(), TopItem.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
			list=null;
		}
		return list;
	}
}
