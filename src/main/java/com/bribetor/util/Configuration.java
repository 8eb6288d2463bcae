/*
 * Forwards lookups to ConfigurationHelper, so both classes read the same loaded property set.
 */
package com.bribetor.util;

/**
 * 客户端配置，与 ConfigurationHelper 同一来源
 */
public class Configuration {

	public static String getPropertyByStr(String key) {
		return ConfigurationHelper.getPropertyByStr(key);
	}
}
