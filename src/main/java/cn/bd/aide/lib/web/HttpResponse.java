/*
 * HttpConnectionHelper fills the package-private fields with the status code and the body; after a
 * post the body is never null.
 */
package cn.bd.aide.lib.web;

/**
 * @ClassName: HttpResponse
 * @Description: 一次请求的应答：状态码与应答体；子类需有无参构造方法（HttpConnectionHelper反射创建）
 */
public class HttpResponse {

	int mStatusCode;
	byte[] mBytesEntity;

	public int getStatusCode() {
		return mStatusCode;
	}

	public byte[] getBytesEntity() {
		return mBytesEntity;
	}
}
