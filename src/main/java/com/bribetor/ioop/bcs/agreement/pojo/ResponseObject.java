/*
 * Holds one response's result code, message and an insertion-ordered parameter map, and reads
 * values back out of that map by type. Readers that return text pass each value through toText, so
 * a string comes back as it is and any other value comes back as JSON. getList and getMap apply
 * that conversion to each row or entry. getData and getList3 return the stored structures without
 * converting them.
 */
package com.bribetor.ioop.bcs.agreement.pojo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * 响应对象：处理结果、提示消息和返回参数
 */
public class ResponseObject implements IResponseObject {

	private static final long serialVersionUID = 1L;

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private int success;

	private String msg;

	private Map<String, Object> parameters = new LinkedHashMap<String, Object>();

	public int getSuccess() {
		return success;
	}

	public void setSuccess(int success) {
		this.success = success;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setParameter(String key, Object value) {
		parameters.put(key, value);
	}

	/**
	 * 全部返回参数（保留嵌套结构）
	 */
	public Map getData() {
		return parameters;
	}

	/**
	 * 字符串参数；列表或对象返回JSON文本
	 */
	public String getString(String key) {
		return toText(parameters.get(key));
	}

	public byte getByte(String key) {
		// Throws NumberFormatException when the parameter is absent or is not an integer in byte
		// range, because parseByte rejects both null and out-of-range text.
		return Byte.parseByte(getString(key));
	}

	/**
	 * 列表参数，每行的值均为字符串，嵌套的列表仍为列表（如流程的 FLOW_VO）
	 */
	public List getList(String key) {
		Object value = parameters.get(key);
		if (!(value instanceof List)) {
			return null;
		}
		List<Object> list = new ArrayList<Object>();
		for (Object row : (List) value) {
			// A row that is a map becomes a map of strings; any other row becomes text, so a row
			// holding the number 5 yields "5".
			list.add(row instanceof Map ? toTextMap((Map) row) : toText(row));
		}
		return list;
	}

	/**
	 * 列表参数，保留嵌套结构
	 */
	public List<Map<String, Object>> getList3(String key) {
		Object value = parameters.get(key);
		return value instanceof List ? (List<Map<String, Object>>) value : null;
	}

	/**
	 * 对象参数，值均为字符串
	 */
	public Map getMap(String key) {
		Object value = parameters.get(key);
		return value instanceof Map ? toTextMap((Map) value) : null;
	}

	private static Map toTextMap(Map map) {
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		for (Object o : map.entrySet()) {
			Map.Entry e = (Map.Entry) o;
			// List values are kept as lists so nested structure survives; keys are turned into
			// strings, so a null key becomes "null".
			result.put(String.valueOf(e.getKey()), e.getValue() instanceof List ? e.getValue() : toText(e.getValue()));
		}
		return result;
	}

	private static String toText(Object value) {
		if (value == null || value instanceof String) {
			return (String) value;
		}
		try {
			// If Jackson cannot serialize the value, it falls back to the value's toString.
			return MAPPER.writeValueAsString(value);
		} catch (Exception e) {
			return value.toString();
		}
	}

	@Override
	public String toString() {
		return "ResponseObject [success=" + success + ", msg=" + msg + ", parameters=" + parameters + "]";
	}
}
