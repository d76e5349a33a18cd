/*
 * Sends one POST through HttpURLConnection, streaming an Apache HttpEntity as the body. It fills a
 * caller-chosen HttpResponse subclass with the status code and the raw body bytes. The
 * connectivity check and the reflective creation of the response both run before any connection is
 * opened, so a failure in either costs no network traffic. The singleton holds no per-call state.
 */
package cn.bd.aide.lib.web;

import android.content.Context;

import cn.bd.aide.lib.utils.NetworkUtils;
import cn.bd.aide.lib.web.exception.NetworkDisconnectedExecption;
import cn.bd.aide.lib.web.exception.UnParseableResponseDataException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

/**
 * @ClassName: HttpConnectionHelper
 * @Description: 通过HttpURLConnection发送POST请求
 */
public class HttpConnectionHelper {

	private static final HttpConnectionHelper sInstance = new HttpConnectionHelper();

	private HttpConnectionHelper() {
	}

	public static HttpConnectionHelper getInstance() {
		return sInstance;
	}

	/**
	 * Posts the request's entity to url and returns the status and body in a new responseClass.
	 * Any status is returned (an error status with its error body); only a failed connection or
	 * transfer throws IOException.
	 *
	 * @throws NetworkDisconnectedExecption the phone has no network
	 * @throws UnParseableResponseDataException responseClass cannot be created
	 */
	public <T extends HttpResponse> T post(Context context, String url, HttpRequest request, Class<T> responseClass)
			throws NetworkDisconnectedExecption, UnParseableResponseDataException, IOException {
		if (!NetworkUtils.isNetworkConnected(context)) {
			throw new NetworkDisconnectedExecption("network disconnected");
		}
		T response;
		try {
			// responseClass needs an accessible no-argument constructor; otherwise newInstance
			// throws, and that is turned into UnParseableResponseDataException.
			response = responseClass.newInstance();
		} catch (Exception e) {
			throw new UnParseableResponseDataException("can not create " + responseClass.getName() + ": " + e);
		}

		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(NetworkUtils.CONNECT_TIMEOUT);
			conn.setReadTimeout(NetworkUtils.READ_TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			// A null request or a null entity sends an empty body.
			HttpEntity entity = request == null ? null : request.getEntity();
			if (entity != null) {
				Header contentType = entity.getContentType();
				if (contentType != null) {
					conn.setRequestProperty("Content-Type", contentType.getValue());
				}
				// A negative length means the size is unknown, so the body is sent without
				// fixed-length mode.
				if (entity.getContentLength() >= 0) {
					conn.setFixedLengthStreamingMode(entity.getContentLength());
				}
			}
			OutputStream out = conn.getOutputStream();
			if (entity != null) {
				entity.writeTo(out);
			}
			// Closing the output stream completes the body before the response is read.
			out.close();

			response.mStatusCode = conn.getResponseCode();
			// A status of 400 or above has its body in the error stream: 404 reads getErrorStream,
			// while 200 reads getInputStream.
			InputStream in = response.mStatusCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
			// getErrorStream may return null, which gives an empty array instead of a null body.
			response.mBytesEntity = in == null ? new byte[0] : readAll(in);
			return response;
		} finally {
			// disconnect runs even when writing the body or reading the response throws.
			conn.disconnect();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				bos.write(buffer, 0, read);
			}
			return bos.toByteArray();
		} finally {
			in.close();
		}
	}
}
