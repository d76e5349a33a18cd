/*
 * Checked exception that pairs an int error code with a message; the ERROR_ constants give
 * negative codes from -1 to -6, and toString prints both, e.g. "ErrorCode=-5,ErrorMsg=timeout".
 */
package cn.bd.aide.lib.web.exception;

/**
 * @ClassName: HttpException
 * @Description: http信息相关异常
 */
public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;

	public static final int ERROR_UNKOWN = -1;
	public static final int ERROR_NETWORK_DISCONNECTED = -2;
	public static final int ERROR_RESPONSE_DATA = -3;
	public static final int ERROR_NET_IO = -4;
	public static final int ERROR_CONNECTION_TIME_OUT = -5;
	public static final int ERROR_SERVER_STATUS_CODE = -6;
	
	private int mErrorCode;
	private String mErrorMsg;

	/**
	 * The message is kept only in mErrorMsg and is not passed to Exception, so getMessage()
	 * returns null; read it with getErrorMsg().
	 */
	public HttpException(int errorCode, String errorMsg) {
		mErrorCode = errorCode;
		mErrorMsg = errorMsg;
	}

	@Override
	public String toString() {
		return "ErrorCode=" + mErrorCode + ",ErrorMsg=" + mErrorMsg;
	}

	public String getErrorMsg() {
		return mErrorMsg;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

}
