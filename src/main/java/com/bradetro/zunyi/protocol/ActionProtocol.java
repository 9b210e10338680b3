/*
 * Parses a response whose contentList array holds Action objects. A missing or empty array gives
 * an empty list and any parse error gives null; BaseListFragment treats both as no more data.
 */
package com.bradetro.zunyi.protocol;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bradetro.zunyi.bean.Action;

import java.util.ArrayList;

public class ActionProtocol extends BaseProtocol<Action> {
	public ActionProtocol(String key) {
		super(key);
	}

	@Override
	public ArrayList<Action> parseJson(String content) {
		ArrayList<Action> list=new ArrayList<Action>();
		try {
			JSONObject json=JSONObject.parseObject(content);
			JSONArray array=json.getJSONArray("contentList");
			if(array!=null&&array.size()>0){
				list=(ArrayList<Action>) JSONArray.parseArray(array.toJSONString(), Action.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
			list=null;
		}
		return list;
	}
}
