// Stand-in for the Yixin SDK's string helper (im.yixin.sdk.util.StringUtil): no registry serves it.
package im.yixin.sdk.util;

public class StringUtil {

	/** true when the text holds something other than white space. */
	public static boolean isNotBlank(String str) {
		return str != null && str.trim().length() > 0;
	}
}
