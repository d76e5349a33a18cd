/*
 * Downloads an update package over HTTP on a shared single-thread pool and reports progress and
 * outcome to a listener on the main thread. When the local file already holds data, the download
 * resumes from a byte offset. start works out that offset and queues a DownloadRunnable, which
 * sends a Range request, checks the reply's Content-Range, streams the body through FileWriter and
 * ends in onSuccess or onFail. onSuccess moves the cached file to the APK path and accepts it only
 * if its package name matches the running app, then asks for it to be installed. The listener is
 * read when each callback is delivered, so setListener should come before start to catch
 * onPreDownload.
 */
package com.elsavia.hedantou.update.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.bd.aide.lib.utils.FileUtils;
import cn.bd.aide.lib.utils.LogUtils;
import cn.bd.aide.lib.utils.NetworkUtils;
import cn.bd.aide.lib.utils.PackageUtils;

import com.elsavia.hedantou.update.UpdateUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

public class UpdateDownloader {
	/**
	 * There is only one worker thread, so a second start waits behind a running download instead
	 * of writing at the same time.
	 */
	static final int MAX_RUNNING_TASK = 1;
	// a constant value indicate the file size of a file is invalid
	static final long INVALID_FILE_SIZE = Long.MAX_VALUE;
	private DownloaderListener mListener;
	private Context mContext;
	private String mUrl;
	/**
	 * This is the file that FileWriter writes into; FileUtils.truncate1Byte turns it into the
	 * resume offset.
	 */
	private String mPath;
	/**
	 * Main-looper handler, created the first time it is needed by ensureUIHandler.
	 */
	private Handler UIHandler;
	/**
	 * Shared by every instance; the static block replaces this plain client with one built on a
	 * thread-safe connection manager.
	 */
	private static HttpClient client = new DefaultHttpClient();
	private static ExecutorService threadPool;
	/**
	 * Selects which APK path UpdateUtils returns in onSuccess.
	 */
	private boolean isForceUpdate = false;

	static {
		// The configured params and the old client's scheme registry are carried into the new
		// client, so its settings survive the swap.
		HttpParams params = NetworkUtils.configureClient(client);
		ClientConnectionManager mgr = client.getConnectionManager();
		client = new DefaultHttpClient(new ThreadSafeClientConnManager(params,
				mgr.getSchemeRegistry()), params);
		threadPool = Executors.newFixedThreadPool(MAX_RUNNING_TASK);
	}

	public UpdateDownloader(Context context, String url, String path,
			boolean isForceUpdate) {
		mContext = context.getApplicationContext();
		mUrl = url;
		mPath = path;
		this.isForceUpdate = isForceUpdate;
	}

	public void setListener(DownloaderListener listener) {
		this.mListener = listener;
	}

	public void start() {
		// An empty URL returns before onPreDownload, so the listener hears nothing at all.
		if (TextUtils.isEmpty(mUrl)) {
			return;
		}
		LogUtils.print_i(UpdateDownloader.class.getSimpleName(),
				"FileDownloader:start");
		onPreDownload();
		// A negative result counts as failure; otherwise it is the byte offset that both the
		// request and the writer start from.
		long range = FileUtils.truncate1Byte(mPath);
		if (range < 0) {
			onFail();
		} else {
			// The runnable is built here on the caller's thread, so the proxy refresh in its
			// constructor runs before the task is queued.
			threadPool.execute(new DownloadRunnable(range));
		}
	}

	private class DownloadRunnable implements Runnable {
		private long requestRange;
		/**
		 * Total file size taken from Content-Range; it stays -1 until matchReplyRange parses a
		 * header, and download falls back to Content-Length in that case.
		 */
		private long fileSizeInRange;

		public DownloadRunnable(long range) {
			fileSizeInRange = -1;
			requestRange = range;
			NetworkUtils.refreshProxySetting(mContext, client);
		}

		@Override
		public void run() {

			download();
		}

		private void onUpdateRequestRang(HttpGet request) {
			LogUtils.print_i(UpdateDownloader.class.getSimpleName(),
					"FileDownloader:onUpdateRequestRang");
			// Open-ended range: an offset of 1000 gives "bytes=1000-", asking for everything from
			// that byte to the end.
			request.addHeader("Range", "bytes=" + requestRange + "-");
		}

		private boolean onResponseRangHeader(HttpResponse response,
				HttpEntity entity) throws IOException {
			LogUtils.print_i(UpdateDownloader.class.getSimpleName(),
					"FileDownloader:onResponseRangHeader");
			Header[] headers = response.getHeaders("Content-Range");
			// A mismatch means the body would not start at the writer's offset, so the body is
			// drained and the task fails.
			if (!matchReplyRange(headers)) {
				LogUtils.print_i(UpdateDownloader.class.getSimpleName(),
						"Rang dismatch");
				entity.consumeContent();
				onFail();
				return false;
			}
			return true;
		}

		private void onCancel(HttpEntity entity) throws IOException {
			LogUtils.print_i(UpdateDownloader.class.getSimpleName(),
					"FileDownloader:onCancel");
			LogUtils.print_i(UpdateDownloader.class.getSimpleName(),
					"User canceled");
			entity.consumeContent();
			onFail();
		}

		private void onStatusCodeError(int statusCode, HttpEntity entity)
				throws IOException {
			LogUtils.print_i(UpdateDownloader.class.getSimpleName(),
					"FileDownloader:onStatusCodeError");
			LogUtils.print_i(UpdateDownloader.class.getSimpleName(),
					"Http Code:" + statusCode);
			entity.consumeContent();
			onFail();
		}

		private void onWriteError(FileWriter writer, HttpEntity entity)
				throws IOException {
			LogUtils.print_i(UpdateDownloader.class.getSimpleName(),
					"FileDownloader:onWriteError");
			entity.consumeContent();
			writer.close();
			onFail();
		}

		/**
		 * When the size is unknown, every chunk is reported; otherwise a report is sent only when
		 * the whole percent rises by at least one. Example: with a total of 2000, 1024 received
		 * and a last value of 0, the percent is 51, so it reports and returns 51.
		 */
		private int onPercent(long rcvSize, long contentLength,
				int latestPercent) {
			if (contentLength == INVALID_FILE_SIZE) {
				onDownload(rcvSize, contentLength);
			} else {
				int percent = (int) (rcvSize * 100 / contentLength);
				if (percent - latestPercent >= 1) {
					latestPercent = percent;
					onDownload(rcvSize, contentLength);
				}
			}
			return latestPercent;
		}

		private void download() {
			LogUtils.print_i(UpdateDownloader.class.getSimpleName(),
					"FileDownloader:download");
			// An empty or literal "null" URL ends the task here with no onFail or onPostDownload.
			if (TextUtils.isEmpty(mUrl) || mUrl.equalsIgnoreCase("null")) {
				return;
			}
			// Removes all whitespace, line breaks included, and stores the cleaned URL back into
			// the shared mUrl.
			Pattern p = Pattern.compile("\\s*|\t|\r|\n");
			Matcher m = p.matcher(mUrl);
			mUrl = m.replaceAll("");
			FileWriter writer = null;
			try {
				HttpGet request = new HttpGet(mUrl);
				// With offset 0 no Range header is sent, and a plain full download is expected.
				if (requestRange > 0) {
					onUpdateRequestRang(request);
				}

				HttpResponse response = client.execute(request);
				int statusCode = response.getStatusLine().getStatusCode();
				HttpEntity entity = response.getEntity();
				if (statusCode < 200 || statusCode >= 300) {
					onStatusCodeError(statusCode, entity);
					return;
				}

				if (!onResponseRangHeader(response, entity)) {
					return;
				}

				// The total is taken first from the parsed Content-Range; failing that, it is
				// Content-Length plus the offset, because a ranged body holds only the rest of the
				// file. For example, an offset of 1000 and a Content-Length of 4000 give 5000;
				// with neither value the total is INVALID_FILE_SIZE.
				long contentLength = fileSizeInRange;
				if (contentLength < 0) {
					contentLength = entity.getContentLength();
					if (contentLength < 0) {
						contentLength = INVALID_FILE_SIZE;
					} else {
						contentLength += requestRange;
					}
				}
				byte[] buffer = new byte[1024];
				int read;
				// Counting starts at the offset, so progress includes the bytes already on disk.
				long rcvSize = requestRange;
				onDownload(rcvSize, contentLength);

				writer = new FileWriter(mPath, requestRange);
				// With INVALID_FILE_SIZE this gives 0, and a zero total also starts at 0 without
				// dividing by zero.
				int latestPercent = contentLength > 0 ? (int) (rcvSize * 100 / contentLength) : 0;
				InputStream in = entity.getContent();
				while ((read = in.read(buffer)) != -1) {
					// A failed write drains the body, closes the writer and fails the task.
					if (!writer.write(buffer, read)) {
						onWriteError(writer, entity);
						return;
					}

					rcvSize += read;
					latestPercent = onPercent(rcvSize, contentLength,
							latestPercent);
				}

				// The final progress report passes the total as both values, so an unknown size
				// reports INVALID_FILE_SIZE twice. A failed close turns the download into a
				// failure.
				if (writer.close()) {
					onDownload(contentLength, contentLength);
					onSuccess();
				} else {
					onFail();
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				if (writer != null) {
					writer.close();
				}
				onFail();
			} catch (IOException e) {
				e.printStackTrace();
				if (writer != null) {
					writer.close();
				}
				onFail();
			}
		}

		private boolean matchReplyRange(Header[] headers) {
			LogUtils.print_i(UpdateDownloader.class.getSimpleName(),
					"FileDownloader:matchReplyRange");
			// A reply without Content-Range is accepted only for a full download.
			if (((headers == null) || (headers.length <= 0))
					&& (requestRange == 0)) {

				return true;
			}

			// A ranged request answered without Content-Range means the body would not start at
			// the requested offset.
			if (((headers == null) || (headers.length <= 0))
					&& (requestRange > 0)) {

				return false;
			}

			// Content-Range: 0-0/232780912
			for (int i = 0; i < headers.length; i++) {
				String value = headers[i].getValue();
				// Only a header containing "bytes" is parsed. Its numbers are the start, the end
				// and the total: "bytes 1000-4999/5000" gives 1000, 4999 and 5000.
				int index = value.indexOf("bytes");
				if (index >= 0) {
					Pattern p = Pattern.compile("\\d+");
					Matcher m = p.matcher(value);
					List<Long> nums = new ArrayList<Long>(3);
					while (m.find()) {
						nums.add(Long.parseLong(m.group()));
					}
					// More than three numbers is rejected.
					if (nums.size() > 3) {
						return false;
					}
					// The last number is kept as the total even when the start check below fails.
					fileSizeInRange = nums.get(nums.size() - 1);
					long replyRange = nums.get(0);
					// The reply must start exactly at the requested offset, or the appended data
					// would be misplaced.
					if (replyRange != requestRange) {
						return false;
					}
					return true;
				}
			}
			// Headers that are present but none of which mention bytes count as a mismatch.
			return false;
		}
	}

	// /////////////////////////////////////////////////////////////////////////
	// ///////////////////////////////UI util method////////////////////////////
	// ////////////////////////////////////////////////////////////////////////
	private void onPreDownload() {
		LogUtils.print_i(UpdateDownloader.class.getSimpleName(),
				"FileDownloader:onPreDownload");
		// A callback made from the worker thread is posted to the main looper, while on the main
		// thread it runs directly. The listener is null-checked when the post runs.
		if (!isUIThread()) {
			ensureUIHandler();
			UIHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mListener != null) {
						mListener.onPreDownload();
					}
				}
			});
		} else if (mListener != null) {
			mListener.onPreDownload();
		}
	}

	private void ensureUIHandler() {
		if (UIHandler == null) {
			UIHandler = new Handler(Looper.getMainLooper());
		}
	}

	private boolean isUIThread() {
		// Plain worker threads have no looper, so null means this is not the main thread.
		Looper looper = Looper.myLooper();
		return looper != null && looper == Looper.getMainLooper();
	}

	private void onDownload(long receivedSize, long fileSize) {
		LogUtils.print_i(UpdateDownloader.class.getSimpleName(),
				"FileDownloader:onDownload");
		// Final copies let the posted runnable capture the values.
		final long rSize = receivedSize;
		final long fSize = fileSize;
		if (!isUIThread()) {
			ensureUIHandler();
			UIHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mListener != null) {
						mListener.onDownload(rSize, fSize);
					}
				}
			});
		} else if (mListener != null) {
			mListener.onDownload(receivedSize, fileSize);
		}
	}

	private void onSuccess() {
		LogUtils.print_i(UpdateDownloader.class.getSimpleName(),
				"FileDownloader:onSuccess");
		// 移动文件
		FileUtils.moveFile(UpdateUtils.getCachePath(mContext),
				UpdateUtils.getApkPath(mContext, isForceUpdate));
		PackageManager packageManager = mContext.getPackageManager();
		PackageInfo packageInfo = packageManager.getPackageArchiveInfo(
				UpdateUtils.getApkPath(mContext, isForceUpdate),
				PackageManager.GET_ACTIVITIES);
		// Null means the moved file could not be read as a package, so it is deleted and the task
		// fails.
		if (packageInfo != null) {
			// 校验下载的包名
			String apkPackageName = packageInfo.packageName;
			String curPackageName = mContext.getPackageName();
			// Only an APK whose package name matches this app, ignoring case, is handed to the
			// installer; a different name deletes the file and fails.
			if (apkPackageName.equalsIgnoreCase(curPackageName)) {
				PackageUtils.installPackage(mContext,
						UpdateUtils.getApkPath(mContext, isForceUpdate));
				if (!isUIThread()) {
					ensureUIHandler();
					UIHandler.post(new Runnable() {
						@Override
						public void run() {
							if (mListener != null) {
								mListener.onSuccess();
								// onPostDownload follows onSuccess here just as it follows onFail,
								// so it marks the end of either outcome.
								mListener.onPostDownload();
							}
						}
					});
				} else if (mListener != null) {
					mListener.onSuccess();
					mListener.onPostDownload();
				}
			} else {
				File updateFile = new File(
						UpdateUtils.getApkPath(mContext, isForceUpdate));
				if (updateFile.isFile() && updateFile.exists()) {
					try {
						updateFile.delete();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				onFail();
			}
		} else {
			File updateFile = new File(
					UpdateUtils.getApkPath(mContext, isForceUpdate));
			if (updateFile.isFile() && updateFile.exists()) {
				try {
					updateFile.delete();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			onFail();
		}
	}

	private void onFail() {
		LogUtils.print_i(UpdateDownloader.class.getSimpleName(),
				"FileDownloader:onFail");
		if (!isUIThread()) {
			ensureUIHandler();
			UIHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mListener != null) {
						mListener.onFail();
						mListener.onPostDownload();
					}
				}
			});
		} else if (mListener != null) {
			mListener.onFail();
			mListener.onPostDownload();
		}
	}
}
