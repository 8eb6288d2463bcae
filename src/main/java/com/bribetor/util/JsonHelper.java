/*
 * Both public methods delegate to write, which creates a new Jackson ObjectMapper on each call and
 * prints the stack trace before returning null on failure.
 */
package com.bribetor.util;

import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * 列表转 JSON 文本，失败时返回 null
 */
public class JsonHelper {

	public static String listToJsonMap(List<Map> mapList) {
		return write(mapList);
	}

	public static String listToJson(List<Map<String, String>> list) {
		return write(list);
	}

	private static String write(Object value) {
		try {
			return new ObjectMapper().writeValueAsString(value);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
