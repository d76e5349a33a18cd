/*
 * Shows short toasts, either from literal text or from a string resource.
 */
package cn.bd.aide.lib.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * @ClassName: ToastUtils
 * @Description: 短时提示
 */
public class ToastUtils {

	public static void show(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The int overload takes a resource id, not a number to display.
	 */
	public static void show(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
}
