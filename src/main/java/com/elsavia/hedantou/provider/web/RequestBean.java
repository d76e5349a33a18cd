/*
 * Describes one request. The bean itself is serialized as the JSON body, while action, version and
 * the encryption byte (0 until useEncrypt) go into the header.
 */
package com.elsavia.hedantou.provider.web;

public class RequestBean {
	protected String mRequestUrl;
	public byte mEncryptMethod = 0;
	public int mAction;

	public int mVersion;

	public String getRequestUrl() {
		return mRequestUrl;
	}
	
	public RequestBean(int action) {
		mAction  = action;
	}

	public void useEncrypt(byte encrypt) {
		mEncryptMethod = encrypt;
	}

}
