/*
 * parseJson always returns null, so getArrayList on this protocol yields null for any content.
 */
package com.bradetro.zunyi.protocol;

import com.bradetro.zunyi.bean.Channel;

import java.util.ArrayList;

public class IndexProtocol extends BaseProtocol<Channel> {
	public IndexProtocol(String key) {
		super(key);
	}

	@Override
	public ArrayList<Channel> parseJson(String content) {
		return null;
	}
}
