/*
 * An ImageView that downloads a picture over HTTP on a shared background pool and shows it on the
 * main thread. setImageUrl records the wanted url in mUrl and shows a placeholder, while
 * loadBitmap fetches and decodes the image in the background. The result is posted back and
 * applied only if mUrl still holds that url, so a view asked for a newer url keeps showing the
 * newer request.
 */
package cn.bd.aide.lib.view.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.bd.aide.lib.utils.NetworkUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * @ClassName: SmartImageView
 * @Description: 从网络加载图片的ImageView
 */
public class SmartImageView extends ImageView {

	/**
	 * The pool is static, so at most three downloads run at once across all instances; its threads
	 * are daemons and do not keep the process alive.
	 */
	private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "SmartImageView");
			t.setDaemon(true);
			return t;
		}
	});

	/** 最近一次要显示的url，较早的加载结果到达时不再显示 */
	private String mUrl;

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Shows loadingResource, fetches and decodes url in the background, then shows the image, or
	 * fallbackResource when it cannot be had. listener (may be null) gets the bitmap or null.
	 */
	public void setImageUrl(final String url, final int fallbackResource, int loadingResource,
			final OnCompleteListener listener) {
		mUrl = url;
		// A null or empty url shows the fallback at once and calls the listener with null
		// synchronously.
		if (TextUtils.isEmpty(url)) {
			setImageResource(fallbackResource);
			if (listener != null) {
				listener.onComplete(null);
			}
			return;
		}
		setImageResource(loadingResource);
		final Handler handler = new Handler(Looper.getMainLooper());
		sExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = loadBitmap(url);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A stale result is dropped, and its listener is never called.
						if (!url.equals(mUrl)) {
							return;
						}
						if (bitmap != null) {
							setImageBitmap(bitmap);
						} else {
							setImageResource(fallbackResource);
						}
						if (listener != null) {
							listener.onComplete(bitmap);
						}
					}
				});
			}
		});
	}

	private static Bitmap loadBitmap(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(NetworkUtils.CONNECT_TIMEOUT);
			conn.setReadTimeout(NetworkUtils.READ_TIMEOUT);
			// Any status other than 200 yields null, so the fallback image is shown.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				// decodeStream returns null for data it cannot decode, which also leads to the
				// fallback.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public interface OnCompleteListener {
		/** bitmap为null表示加载失败 */
		void onComplete(Bitmap bitmap);
	}
}
