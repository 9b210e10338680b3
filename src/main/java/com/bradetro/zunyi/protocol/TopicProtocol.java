/*
 * Parses the whole response as a JSON array of Topic objects; a parse error returns null. Unless
 * setKey is called, key stays null and getContent reads over HTTP with no cache.
 */
package com.bradetro.zunyi.protocol;

import com.alibaba.fastjson.JSONArray;
import com.bradetro.zunyi.bean.Topic;

import java.util.ArrayList;

public class TopicProtocol extends BaseProtocol<Topic> {
	@Override
	public ArrayList<Topic> parseJson(String content) {
		ArrayList<Topic> list=null;
		try {
			list=(ArrayList<Topic>) JSONArray.parseArray(content, Topic.class);
		} catch (Exception e) {
			e.printStackTrace();
			list=null;
		}
		return list;
	}
}
