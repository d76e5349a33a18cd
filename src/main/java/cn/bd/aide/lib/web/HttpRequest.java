/*
 * Holds the optional entity that HttpConnectionHelper.post sends as the POST body.
 */
package cn.bd.aide.lib.web;

import org.apache.http.HttpEntity;

/**
 * @ClassName: HttpRequest
 * @Description: 一次POST请求的实体
 */
public class HttpRequest {

	private HttpEntity mEntity;

	public void setEntity(HttpEntity entity) {
		mEntity = entity;
	}

	public HttpEntity getEntity() {
		return mEntity;
	}
}
