/*
 * Parses the contentList array into Order objects; a missing or empty array gives an empty list, a
 * parse error null. Without a key, unless setKey is called, getContent reads over HTTP with no
 * cache file.
 */
package com.bradetro.zunyi.protocol;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bradetro.zunyi.bean.Order;

import java.util.ArrayList;

public class OrderProtocol extends BaseProtocol<Order> {

	@Override
	public ArrayList<Order> parseJson(String content) {
		ArrayList<Order> list=new ArrayList<Order>();
		try {
			JSONObject json=JSONObject.parseObject(content);
			JSONArray array=json.getJSONArray("contentList");
			if(array!=null&&array.size()>0){
				list=(ArrayList<Order>) JSONArray.parseArray(array.toJSONString(), Order.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
			list=null;
		}
		return list;
	}
}
