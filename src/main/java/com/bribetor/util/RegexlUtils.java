/*
 * Validates passwords and phone numbers with whole-string regular expressions through
 * String.matches.
 */
package com.bribetor.util;

/**
 * 格式校验
 */
public class RegexlUtils {

	// 8-20位，数字、大写字母、小写字母、特殊字符中至少三种
	public static boolean isValidPassword(String pwd) {
		// Any whitespace rejects the password before character kinds are counted; "abcDEF12" has
		// three kinds and passes.
		if (pwd == null || pwd.length() < 8 || pwd.length() > 20 || pwd.matches(".*\\s.*")) {
			return false;
		}
		int kinds = 0;
		if (pwd.matches(".*[0-9].*")) kinds++;
		if (pwd.matches(".*[A-Z].*")) kinds++;
		if (pwd.matches(".*[a-z].*")) kinds++;
		if (pwd.matches(".*[^0-9A-Za-z].*")) kinds++;
		return kinds >= 3;
	}

	// 手机号或固定电话（区号可带 -）
	public static boolean isPhone(String phone) {
		return phone != null && phone.matches("1[3-9]\\d{9}|0\\d{2,3}-?\\d{7,8}");
	}

	// 可拨打的号码：数字，可带 + 和 -
	public static boolean phoneValidate(String phone) {
		return phone != null && phone.matches("\\+?[0-9][0-9\\-]{2,19}");
	}
}
