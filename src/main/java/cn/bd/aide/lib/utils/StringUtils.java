package cn.bd.aide.lib.utils;

/**
 * @ClassName: StringUtils
 * @Description: 字符串工具
 */
public class StringUtils {

	/**
	 * True for null, "", text of blanks only (space, tab, CR, LF) and the literal text "null".
	 */
	public static boolean isEmptyOrNull(String str) {
		if (str == null || "null".equals(str)) {
			return true;
		}
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
				return false;
			}
		}
		return true;
	}

	/**
	 * Drops the blanks (space, tab, CR, LF) a URL may carry; null stays null.
	 */
	public static String filterUrl(String url) {
		if (url == null) {
			return null;
		}
		return url.replaceAll("[ \t\r\n]", "");
	}
}
