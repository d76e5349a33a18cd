/*
 * Encrypts and decrypts byte arrays with AES using static, process-wide settings for mode, key,
 * IV, key size and Base64. Any setter call changes the result of every later call from any caller.
 * The shorter overloads read these settings, so setKey must run before them. encrypt and decrypt
 * use the key bytes directly, while encryptRNG and decryptRNG first hash the key through
 * deriveKey, so ciphertext from one pair does not decrypt with the other. Under a NoPadding mode,
 * plaintext is zero-filled to the block size before encryption and trailing zero bytes are removed
 * after decryption.
 */
package com.elsavia.hedantou.provider.encrypt;

import android.util.Base64;

import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES加密
 *
 */
public final class AESProvider {

    /**
     * 加密算法
     */
    private static final String DEFAULT_ALGORITHM = "AES";

    /**
     * AES加密算法规则。PKCS5Padding长度不足时补足，最后一位为补足的长度，长度刚好时，最后为PKCS5Padding长度
     * NoPadding生成的密文每次都一致，长度刚好时不再补全
     * PKCS7Padding长度不足时补足，最后一个为 一字节字符串转码后的数字（0x0f ），长度刚好时补全16个（0x0f）
     * AESNoPadding长度刚好时不再补
     */
    private static String MODE = "CBC/NoPadding";


    /**
     * Null until setKey is called; with a null key both the direct and the derived key paths fail.
     */
    private static byte[] KEY = null;

    /**
     * Null until setIV is called; a null IV makes every method initialise the cipher with the key
     * alone.
     */
    private static byte[] IV = null;

    private static boolean base64Enable = true;

    //默认为128
    private static int KEYSIZE = 128;

    public static void setMode(String mode) {
        MODE = mode;
    }

    /**
     * 设置加密密钥
     *
     * @param key 密钥
     */
    public static void setKey(byte[] key) {
        KEY = key;
    }

    /**
     * 设置加密向量
     *
     * @param iv 向量
     */
    public static void setIV(byte[] iv) {
        IV = iv;
    }

    /**
     * 设置生成密钥的大小
     */
    public static void setKeySize(int keySize) {
        KEYSIZE = keySize;
    }

    /**
     * 加密完成后是否用base64编码，默认为base64编码
     */
    public static void setBase64Enable(boolean base64Enable) {
        AESProvider.base64Enable = base64Enable;
    }

    /**
     * 使用已设置的密钥大小、密钥、向量加密，密钥由KEY作为种子派生，结果经URL编码
     *
     * @param data 待加密数据
     * @return 加密后密文
     * @throws Exception
     */
    public static byte[] encryptRNG(byte[] data) throws Exception {
        return encryptRNG(data, KEYSIZE, KEY, IV, base64Enable);
    }

    /**
     * 密钥由key作为种子派生，结果经URL编码
     *
     * @param data 待加密数据
     * @param key  密钥种子
     * @param iv   向量
     * @return 加密后密文
     * @throws Exception
     */
    public static byte[] encryptRNG(byte[] data, int keySize, byte[] key, byte[] iv,
                                    boolean base64Enable) throws Exception {
        byte[] enCodeFormat = deriveKey(key, keySize);
        SecretKeySpec keySpec = new SecretKeySpec(enCodeFormat, DEFAULT_ALGORITHM);
        // With the default MODE this requests AES/CBC/NoPadding.
        Cipher cipher = Cipher.getInstance(DEFAULT_ALGORITHM + "/" + MODE);// 创建密码器
        if (iv != null) {
            IvParameterSpec ivspec = new IvParameterSpec(iv);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivspec);
        } else
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);// 初始化
        // Under NoPadding the input is first zero-filled to whole 16-byte AES blocks, so 20 bytes
        // become 32 before encryption.
        byte[] result = cipher.doFinal(MODE.contains("NoPadding") ? fixNoPadding(cipher, data) : data);
        if (base64Enable) {
            result = Base64.encode(result, Base64.NO_WRAP);
        }
        // The bytes are turned into a String with the platform charset, URL-encoded as UTF-8 and
        // returned as bytes; Base64 characters such as +, / and = become %2B, %2F and %3D.
        String enc = new String(result);
        enc = URLEncoder.encode(enc, "utf-8");
        return enc.getBytes();
    }

    /**
     * 使用已设置的密钥大小、密钥、向量解密，密钥由KEY作为种子派生
     *
     * @param data 加密密文
     * @return 解密后明文
     * @throws Exception
     */
    public static byte[] decryptRNG(byte[] data) throws Exception {
        return decryptRNG(data, KEYSIZE, KEY, IV, base64Enable);
    }

    /**
     * 密钥由key作为种子派生
     *
     * @param data 待解密数据
     * @param key  密钥种子
     * @param iv   向量
     * @return 解密后明文
     * @throws Exception
     */
    public static byte[] decryptRNG(byte[] data, int keySize, byte[] key, byte[] iv,
                                    boolean base64Enable) throws Exception {
        // Input is not URL-decoded here, so any URL encoding must be removed before the call.
        byte[] enCodeFormat = deriveKey(key, keySize);
        SecretKeySpec keySpec = new SecretKeySpec(enCodeFormat, DEFAULT_ALGORITHM);// 转换为AES专用密钥
        Cipher cipher = Cipher.getInstance(DEFAULT_ALGORITHM + "/" + MODE);// 创建密码器
        if (iv != null) {
            IvParameterSpec ivspec = new IvParameterSpec(iv);
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivspec);
        } else
            cipher.init(Cipher.DECRYPT_MODE, keySpec);// 初始化
        // Base64 decoding comes before the cipher, reversing the encode step that follows
        // encryption.
        byte[] result = cipher.doFinal(base64Enable ? Base64.decode(data, Base64.NO_WRAP) : data);
        // Zero-filled bytes are stripped only under a NoPadding mode; padded modes remove their
        // own padding inside doFinal.
        if (MODE.contains("NoPadding")) {
            result = cutPadding(result);
        }
        return result;

    }


    /**
     * 加密
     *
     * @param content 需要加密的内容
     * @return 加密后密文
     * @throws Exception
     */
    public static byte[] encrypt(byte[] content) throws Exception {
        return encrypt(content, KEY, IV, base64Enable);
    }

    /**
     * 加密
     *
     * @param content      需要加密的内容
     * @param key          加密密钥
     * @param iv           加密向量
     * @param base64Enable 是否用base64编码
     * @return 加密后密文
     */
    public static byte[] encrypt(byte[] content, byte[] key, byte[] iv,
                                 boolean base64Enable) throws Exception {
        // The key bytes are used as they are, so their length must be a valid AES key size of 16,
        // 24 or 32 bytes.
        SecretKeySpec keySpec = new SecretKeySpec(key, DEFAULT_ALGORITHM);// 转换为AES专用密钥
        Cipher cipher = Cipher.getInstance(DEFAULT_ALGORITHM + "/" + MODE);// 创建密码器
        if (iv != null) {
            IvParameterSpec ivspec = new IvParameterSpec(iv);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivspec);
        } else
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);// 初始化
        byte[] result = cipher.doFinal(MODE.contains("NoPadding") ? fixNoPadding(cipher, content) : content);
        if (base64Enable) {
            result = Base64.encode(result, Base64.NO_WRAP);
        }
        return result; // 加密
    }

    /**
     * 解密
     *
     * @param content 需要解密的内
     * @return 解密后明文
     * @throws Exception
     */
    public static byte[] decrypt(byte[] content) throws Exception {
        return decrypt(content, KEY, IV, base64Enable);
    }

    /**
     * 解密
     *
     * @param content      需要解密的内容
     * @param key          密钥
     * @param iv           加密向量
     * @param base64Enable 是否用base64解码
     * @return 解密后明文
     * @throws Exception
     */
    public static byte[] decrypt(byte[] content, byte[] key, byte[] iv,
                                 boolean base64Enable) throws Exception {
        SecretKeySpec keySpec = new SecretKeySpec(key, DEFAULT_ALGORITHM);// 转换为AES专用密钥
        Cipher cipher = Cipher.getInstance(DEFAULT_ALGORITHM + "/" + MODE);// 创建密码器
        if (iv != null) {
            IvParameterSpec ivspec = new IvParameterSpec(iv);
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivspec);
        } else
            cipher.init(Cipher.DECRYPT_MODE, keySpec);// 初始化
        byte[] result = cipher.doFinal(base64Enable ? Base64.decode(content, Base64.NO_WRAP) : content);
        if (MODE.contains("NoPadding")) {
            result = cutPadding(result);
        }
        return result;
    }


    /**
     * 由种子确定地派生密钥：种子 SHA-256 摘要的前 keySize/8 字节
     */
    private static byte[] deriveKey(byte[] seed, int keySize) throws Exception {
        // With keySize 128 this keeps the first 16 of the 32 digest bytes, and with 256 it keeps
        // all 32; the same seed always yields the same key.
        return Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(seed), keySize / 8);
    }

    /**
     * 解决NoPadding模式下，长度不够补全
     */
    private static byte[] fixNoPadding(Cipher cipher, byte[] dataBytes) {
        int blockSize = cipher.getBlockSize();// 加密块大小
        int plaintextLength = dataBytes.length;// 明文长度
        // With a 16-byte block, 20 bytes give 20 % 16 = 4, so 12 are added to reach 32; 32 bytes
        // are already aligned and stay 32.
        if (plaintextLength % blockSize != 0) {
            plaintextLength += (blockSize - (plaintextLength % blockSize));
        }
        // A new Java array starts zero-filled, so the added tail is all zeros, which cutPadding
        // removes after decryption.
        byte[] plaintext = new byte[plaintextLength];
        System.arraycopy(dataBytes, 0, plaintext, 0, dataBytes.length);
        return plaintext;
    }

    /**
     * 解密后，去除多余的补位字符
     */
    private static byte[] cutPadding(byte[] content) {
        byte[] result = content;
        // 补位的 0 只在末尾，按字节去掉
        int end = content.length;
        // This walks back over zero bytes only: a result ending in two zero bytes loses those two,
        // and an all-zero result becomes empty.
        while (end > 0 && content[end - 1] == 0) {
            end--;
        }
        // When nothing was stripped, the input array itself is returned rather than a copy.
        if (end != content.length) {
            result = new byte[end];
            System.arraycopy(content, 0, result, 0, end);
        }
        return result;
    }
}
