/*
 * Checked exception that carries only a detail message, which goes straight to Exception.
 */
package cn.bd.aide.lib.web.exception;

/**
 * @ClassName: NetworkDisconnectedExecption
 * @Description: 用户手机网络未连接异常
 */
public class NetworkDisconnectedExecption extends Exception {

	private static final long serialVersionUID = 1L;

	public NetworkDisconnectedExecption(String detailMessage) {
		super(detailMessage);
	}
}
