/*
 * Loads config.properties from the classpath once, on the first lookup, and answers every later
 * key from that Properties object.
 */
package com.bribetor.util;

import java.io.InputStream;
import java.util.Properties;

/**
 * 客户端配置：读取类路径上的 config.properties
 */
public class ConfigurationHelper {
	private static Properties properties;

	public static synchronized String getPropertyByStr(String key) {
		// A failed load is only printed; properties is already non-null, so later lookups do not
		// retry and may return null.
		if (properties == null) {
			properties = new Properties();
			try {
				InputStream in = ConfigurationHelper.class.getResourceAsStream("/config.properties");
				properties.load(in);
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return properties.getProperty(key);
	}

	// 平台版本标识，如 _JT
	public static String getVerCode() {
		// A missing key gives "_null", because string concatenation turns null into "null".
		return "_" + getPropertyByStr("platform.code");
	}
}
