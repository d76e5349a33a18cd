package cn.bd.aide.lib.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * @ClassName: FileUtils
 * @Description: 文件工具，升级包的存放位置
 */
public class FileUtils {

	private static final String UPDATE_DIR = "update";

	/** 升级包目录：应用的外部文件目录，没有外部存储时用内部目录 */
	private static File getUpdateDir(Context context) {
		File base = context.getExternalFilesDir(null);
		if (base == null) {
			base = context.getFilesDir();
		}
		File dir = new File(base, UPDATE_DIR);
		dir.mkdirs();
		return dir;
	}

	/** 下载完成的升级包，强制升级与普通升级各用一个文件 */
	public static String getUpdateApkPath(Context context, boolean isForceUpdate) {
		return new File(getUpdateDir(context), isForceUpdate ? "force_update.apk" : "update.apk").getPath();
	}

	/** 下载中的升级包 */
	public static String getUpdateCachePath(Context context) {
		return new File(getUpdateDir(context), "update.apk.tmp").getPath();
	}

	/** 外部存储的可用字节数，没有外部存储时为数据分区的 */
	public static long getAvailaleSize() {
		long size = Environment.getExternalStorageDirectory().getUsableSpace();
		return size > 0 ? size : Environment.getDataDirectory().getUsableSpace();
	}

	/**
	 * Drops the last byte of a partial download (it may be incomplete) and returns the length left,
	 * where the download resumes; 0 for a file that is not there yet (it is created). -1 on failure.
	 */
	public static long truncate1Byte(String path) {
		RandomAccessFile file = null;
		try {
			File f = new File(path);
			if (f.getParentFile() != null) {
				f.getParentFile().mkdirs();
			}
			file = new RandomAccessFile(f, "rw");
			long length = file.length() > 0 ? file.length() - 1 : 0;
			file.setLength(length);
			return length;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		} finally {
			if (file != null) {
				try {
					file.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** 移动文件，目标已存在时覆盖 */
	public static boolean moveFile(String srcPath, String destPath) {
		File dest = new File(destPath);
		dest.delete();
		return new File(srcPath).renameTo(dest);
	}

	public static boolean deleteFile(String path) {
		return new File(path).delete();
	}
}
