/*
 * Null-tolerant text helpers for blank checks, full-width to half-width conversion, HTML escaping
 * and stripping, and truncated percentages. getPercent builds on getPercent2 and formats its
 * result to a fixed number of decimals.
 */
package com.bribetor.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 字符串工具
 */
public class StringHelper {

	// null、空串或只有空白时为真
	public static boolean isBlank(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}

	// 全角转半角，避免中英文混排时换行错乱
	public static String ToDBC(String input) {
		if (input == null) {
			return null;
		}
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// 12288 is the full-width space; chars 65281 to 65374 move down by 65248 to ASCII 33
			// to 126, so full-width A (65313) becomes 65.
			if (c[i] == 12288) {
				c[i] = ' ';
			} else if (c[i] > 65280 && c[i] < 65375) {
				c[i] = (char) (c[i] - 65248);
			}
		}
		return new String(c);
	}

	// 将文本中的 HTML 特殊符号转义，换行转为 <br/>
	public static String dealSpecial(String str) {
		if (str == null) {
			return "";
		}
		// & is replaced first, so the ampersands in entities added afterwards are not escaped a
		// second time.
		return str.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("\n", "<br/>");
	}

	// 将 HTML 内容转为纯文本：换行标签转为换行，去掉其余标签，还原常见实体
	public static String dealHtml(String html) {
		if (html == null) {
			return "";
		}
		// &amp; is decoded last, so "&amp;lt;" yields "&lt;" rather than "<".
		return html.replaceAll("(?i)<br\\s*/?>|</p>", "\n").replaceAll("<[^>]*>", "")
				.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">")
				.replace("&quot;", "\"").replace("&amp;", "&");
	}

	// 百分比文字，如 45%
	public static String getPercent(int num, int total, int scale) {
		return BigDecimal.valueOf(getPercent2(num, total, scale)).setScale(scale, RoundingMode.DOWN).toPlainString() + "%";
	}

	// 百分比数值（0-100），保留 scale 位小数（舍去，未完成时不会到 100）；总数为 0 时为 0
	public static double getPercent2(int num, int total, int scale) {
		if (total == 0) {
			return 0;
		}
		// Example: 2 of 3 at scale 1 is 66.666..., truncated to 66.6.
		return BigDecimal.valueOf(num * 100.0 / total).setScale(scale, RoundingMode.DOWN).doubleValue();
	}
}
