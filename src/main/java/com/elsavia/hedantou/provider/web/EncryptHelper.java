/*
 * Maps the protocol's encrypt type numbers onto ciphers. Requests go through encrypt and answers
 * through decodeBody, and for type 4 both take their key and IV from Cacher. Every failure,
 * including an unknown type, reaches the caller as EncodeExecption.
 */
package com.elsavia.hedantou.provider.web;

import android.content.Context;
import android.util.Base64;

import com.elsavia.hedantou.AppContext;
import com.elsavia.hedantou.provider.encrypt.AESProvider;
import com.elsavia.hedantou.provider.encrypt.DES3Provider;

import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encrypt types of the protocol: 0 none, 1 3DES, 4 AES with the session's key and IV, 6 RSA with
 * the server's public key. Types 1, 4 and 6 give Base64 text.
 */
public class EncryptHelper {

    private static final int TYPE_NONE = 0;
    private static final int TYPE_DES3 = 1;
    private static final int TYPE_AES = 4;
    private static final int TYPE_RSA = 6;

    private EncryptHelper() {
    }

    public static byte[] encrypt(Context context, byte[] data, int type) throws EncodeExecption {
        try {
            switch (type) {
                case TYPE_NONE:
                    // Type 0 returns the caller's own array, not a copy.
                    return data;
                case TYPE_DES3:
                    return DES3Provider.encrypt(data);
                case TYPE_AES:
                    return AESProvider.encrypt(data, Cacher.getInstance().getAesKey(context),
                            Cacher.getInstance().getAesIv(context), true);
                case TYPE_RSA:
                    // The key text is Base64 of a DER SubjectPublicKeyInfo structure, which is the
                    // form X509EncodedKeySpec expects.
                    byte[] key = Base64.decode(Cacher.getInstance().getPublickKey(context), Base64.DEFAULT);
                    PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key));
                    Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                    cipher.init(Cipher.ENCRYPT_MODE, publicKey);
                    // PKCS#1 v1.5 padding uses 11 bytes of each block, so a 2048-bit key accepts
                    // at most 256 - 11 = 245 bytes of data. Longer input fails in doFinal and
                    // arrives as EncodeExecption.
                    return Base64.encode(cipher.doFinal(data), Base64.NO_WRAP);
                default:
                    throw new EncodeExecption("unknown encrypt type " + type);
            }
        } catch (EncodeExecption e) {
            throw e;
        } catch (Exception e) {
            throw new EncodeExecption(e);
        }
    }

    /**
     * Decodes a response body by the method in its header (the type the request used).
     */
    public static byte[] decodeBody(byte[] body, byte method) throws EncodeExecption {
        try {
            // Only types 0, 1 and 4 are decoded here. Any other byte, including 6, ends in the
            // default exception.
            switch (method) {
                case TYPE_NONE:
                    return body;
                case TYPE_DES3:
                    return DES3Provider.decrypt(body);
                case TYPE_AES:
                    Context context = AppContext.G();
                    return AESProvider.decrypt(body, Cacher.getInstance().getAesKey(context),
                            Cacher.getInstance().getAesIv(context), true);
                default:
                    throw new EncodeExecption("unknown encrypt method " + method);
            }
        } catch (EncodeExecption e) {
            throw e;
        } catch (Exception e) {
            throw new EncodeExecption(e);
        }
    }

    /**
     * @return 16 字节的 MD5 摘要
     */
    public static byte[] md5Body(byte[] body) throws EncodeExecption {
        try {
            return MessageDigest.getInstance("MD5").digest(body);
        } catch (Exception e) {
            throw new EncodeExecption(e);
        }
    }
}
