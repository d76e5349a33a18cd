package cn.bd.aide.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;

/**
 * @ClassName: IntentUtils
 * @Description: 启动Activity
 */
public class IntentUtils {

	/**
	 * Each pair becomes a string extra (first is the key). A context that is not an Activity
	 * starts the screen in a new task.
	 */
	@SafeVarargs
	public static void start_activity(Context context, Class<?> cls, Pair<String, String>... extras) {
		Intent intent = new Intent(context, cls);
		if (extras != null) {
			for (Pair<String, String> extra : extras) {
				intent.putExtra(extra.first, extra.second);
			}
		}
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
