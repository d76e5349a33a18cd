package cn.bd.aide.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

/**
 * @ClassName: PhoneInfoUtils
 * @Description: 设备信息
 */
public class PhoneInfoUtils {

	private static final String PREFS = "cn.bd.aide.lib.phoneinfo";
	private static final String KEY_INSTALL_ID = "install_id";

	/**
	 * The device id where Android still gives it (READ_PHONE_STATE, older systems); otherwise an id
	 * made once for this install and kept in preferences. Never null.
	 */
	@SuppressWarnings("deprecation")
	public static String getPhoneIMEI(Context context) {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				imei = tm.getDeviceId();
			}
		} catch (SecurityException e) {
			imei = null;
		}
		if (!TextUtils.isEmpty(imei)) {
			return imei;
		}
		synchronized (PhoneInfoUtils.class) {
			SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			String id = sp.getString(KEY_INSTALL_ID, null);
			if (TextUtils.isEmpty(id)) {
				id = UUID.randomUUID().toString().replace("-", "");
				sp.edit().putString(KEY_INSTALL_ID, id).commit();
			}
			return id;
		}
	}
}
