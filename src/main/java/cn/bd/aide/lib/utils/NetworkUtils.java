/*
 * Checks connectivity and prepares Apache HttpClient instances with fixed connect and read
 * timeouts and the system's default proxy. The two timeout constants are also read by the
 * HttpURLConnection code in this document, so changing them affects both kinds of client.
 */
package cn.bd.aide.lib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ProxyInfo;
import android.text.TextUtils;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * @ClassName: NetworkUtils
 * @Description: 网络状态、超时与代理设置
 */
public class NetworkUtils {

	/**
	 * Both values are in milliseconds: 20000 to connect and 30000 for a read, which is the socket
	 * timeout.
	 */
	public static final int CONNECT_TIMEOUT = 20 * 1000;
	public static final int READ_TIMEOUT = 30 * 1000;

	/** 有可用的网络连接 */
	@SuppressWarnings("deprecation")
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager counts as no network instead of throwing.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Sets the connect and read timeouts on the client's params and returns them.
	 */
	public static HttpParams configureClient(HttpClient client) {
		HttpParams params = client.getParams();
		HttpConnectionParams.setConnectionTimeout(params, CONNECT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, READ_TIMEOUT);
		return params;
	}

	/**
	 * Routes the client through the system's default proxy, or directly when there is none.
	 */
	@SuppressWarnings("deprecation")
	public static void refreshProxySetting(Context context, HttpClient client) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		ProxyInfo proxy = cm == null ? null : cm.getDefaultProxy();
		// A proxy with an empty host, or with a port of 0 or less, is treated as no proxy.
		if (proxy != null && !TextUtils.isEmpty(proxy.getHost()) && proxy.getPort() > 0) {
			client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(proxy.getHost(), proxy.getPort()));
		} else {
			// Removing the parameter means a proxy set by an earlier call does not remain once the
			// system proxy is gone.
			client.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
		}
	}
}
