/*
 * Builds log tags as "nma_" followed by the class's simple name, cut to 23 characters.
 */
package com.bribetor.util;

/**
 * 日志标签
 */
public class LogUtils {
	private static final String LOG_PREFIX = "nma_";
	private static final int MAX_LOG_TAG_LENGTH = 23;

	public static String makeLogTag(Class<?> cls) {
		String tag = LOG_PREFIX + cls.getSimpleName();
		// Example: a 30-character tag keeps only its first 23 characters.
		return tag.length() > MAX_LOG_TAG_LENGTH ? tag.substring(0, MAX_LOG_TAG_LENGTH) : tag;
	}
}
