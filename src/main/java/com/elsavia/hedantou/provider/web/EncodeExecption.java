/*
 * Checked exception that EncryptHelper throws for every encrypt, decode or digest failure, holding
 * either a message or the cause.
 */
package com.elsavia.hedantou.provider.web;

/**
 * 请求体加密或解密失败
 */
public class EncodeExecption extends Exception {

    private static final long serialVersionUID = 1L;

    public EncodeExecption(String detailMessage) {
        super(detailMessage);
    }

    public EncodeExecption(Throwable cause) {
        super(cause);
    }
}
