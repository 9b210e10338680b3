/*
 * Parses the contentList array of a response into Goods objects. It starts from null, so a missing
 * or empty array returns null, as does any parse error.
 */
package com.bradetro.zunyi.protocol;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bradetro.zunyi.bean.Goods;

import java.util.ArrayList;

public class GoodsProtocol extends BaseProtocol<Goods> {
	public GoodsProtocol(String key) {
		super(key);
	}

	@Override
	public ArrayList<Goods> parseJson(String content) {
		ArrayList<Goods> list=null;
		try {
			JSONObject json=JSONObject.parseObject(content);
			JSONArray array=json.getJSONArray("contentList");
			if(array!=null&&array.size()>0){
				list=(ArrayList<Goods>) JSONArray.parseArray(array.toJSONString(), Goods.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
			list=null;
		}
		return list;
	}
}
