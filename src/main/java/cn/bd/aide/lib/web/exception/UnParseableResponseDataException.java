/*
 * Checked exception that carries only a detail message, which goes straight to Exception.
 */
package cn.bd.aide.lib.web.exception;

/**
 * @ClassName: UnParseableResponseDataException
 * @Description: 数据解析错误异常
 */
public class UnParseableResponseDataException extends Exception {

	private static final long serialVersionUID = 1L;

	public UnParseableResponseDataException(String detailMessage) {
		super(detailMessage);
	}
}
