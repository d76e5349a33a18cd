package cn.bd.aide.lib.utils;

/**
 * @ClassName: Base64
 * @Description: Base64编解码，交给android.util.Base64完成
 */
public class Base64 {

	/**
	 * Flags are those of android.util.Base64 (0 is DEFAULT). Throws IllegalArgumentException on
	 * bad input.
	 */
	public static byte[] decode(String str, int flags) {
		return android.util.Base64.decode(str, flags);
	}
}
