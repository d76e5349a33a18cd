/*
 * Checked exception that carries only a detail message, which goes straight to Exception.
 */
package cn.bd.aide.lib.web.exception;

/**
 * @ClassName: UnReadableResponseDataException
 * @Description: 网络返回数据错误异常
 */
public class UnReadableResponseDataException extends Exception {

	private static final long serialVersionUID = 1L;

	public UnReadableResponseDataException(String detailMessage) {
		super(detailMessage);
	}
}
