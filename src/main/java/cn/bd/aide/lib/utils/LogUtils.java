/*
 * Wraps android.util.Log behind one volatile switch, sIsDebug, which every logging method checks
 * first. It starts true, and setIsDebug changes it for all threads.
 */
package cn.bd.aide.lib.utils;

import android.util.Log;

/**
 * @ClassName: LogUtils
 * @Description: 日志工具，关闭调试后不输出任何日志
 */
public class LogUtils {

	private static final String TAG_PROTOCOL = "protocol";

	private static volatile boolean sIsDebug = true;

	public static void setIsDebug(boolean isDebug) {
		sIsDebug = isDebug;
	}

	public static void d(String tag, String msg) {
		if (sIsDebug) {
			// String.valueOf turns a null message into the text null.
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (sIsDebug) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void print_i(Class<?> cls, String msg) {
		// The tag is the class's simple name, for example LogUtils for this class.
		i(cls.getSimpleName(), msg);
	}

	public static void print_i(String tag, String msg) {
		i(tag, msg);
	}

	public static void print_e(Class<?> cls, String msg) {
		print_e(cls.getSimpleName(), msg);
	}

	public static void print_e(String tag, String msg) {
		if (sIsDebug) {
			Log.e(tag, String.valueOf(msg));
		}
	}

	/** 协议收发日志 */
	public static void protocol(String msg) {
		// Protocol traffic is logged at debug level under the fixed tag protocol.
		d(TAG_PROTOCOL, msg);
	}
}
