/*
 * Built by passing the operation path to the constructor and then calling add once per parameter;
 * getOperate and getStringMap expose both parts.
 */
package com.ixvoro.lvyeyuan.message;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求报文：操作路径（Path/Service.asmx/Method）与表单参数
 */
public class MessageRequest {

	private String operate;
	/**
	 * LinkedHashMap keeps parameters in insertion order; adding a key again replaces its value but
	 * keeps its first position.
	 */
	private Map<String, String> stringMap = new LinkedHashMap<String, String>();

	public MessageRequest(String operate) {
		this.operate = operate;
	}

	public void add(String key, String value) {
		// A null value is stored as an empty string, so no null value enters the map.
		stringMap.put(key, value == null ? "" : value);
	}

	public String getOperate() {
		return operate;
	}

	/**
	 * Returns the live map, so changes made through it change this request.
	 */
	public Map<String, String> getStringMap() {
		return stringMap;
	}

	@Override
	public String toString() {
		return operate + " " + stringMap;
	}
}
