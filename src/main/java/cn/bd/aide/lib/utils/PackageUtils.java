package cn.bd.aide.lib.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

/**
 * @ClassName: PackageUtils
 * @Description: 应用包信息、渠道与安装
 */
public class PackageUtils {

	/** 清单里声明渠道的meta-data名（友盟统计读取同一个值） */
	private static final String CHANNEL_META_KEY = "UMENG_CHANNEL";

	public static int getSelfVersionCode(Context context) {
		return getPackageVersionCode(context, context.getPackageName());
	}

	/**
	 * Returns -1 when the package is not installed.
	 */
	public static int getPackageVersionCode(Context context, String packageName) {
		try {
			return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
	}

	/**
	 * The channel declared as meta-data CHANNEL_META_KEY in the manifest, "" when there is none.
	 */
	public static String getChannelValue(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get(CHANNEL_META_KEY) != null) {
				return String.valueOf(info.metaData.get(CHANNEL_META_KEY));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Hands the APK at apkPath to the system installer.
	 */
	public static void installPackage(Context context, String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
