/*
 * Encrypts and decrypts byte arrays with Triple DES (DESede) using static, process-wide settings
 * for mode, key, IV and Base64. These settings start with built-in key and IV values, so the
 * shorter overloads work without setup. Each call builds the key through a SecretKeyFactory and
 * creates a fresh Cipher. The default mode pads by itself, so the zero-fill and zero-strip helpers
 * run only after setMode picks a mode whose name contains NoPadding.
 */
package com.elsavia.hedantou.provider.encrypt;

import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * 3DES加密
 *
 */
public class DES3Provider {

    /**
     * 加密算法
     */
    private static final String ALGORITHM = "DESede";

    private static final String DES3_KEY = "Vf3mATTQYcXrPGkuEpNnD1ec";

    private static final String DES3_IV = "bUKtKHmv";

    /**
     * 加密模式
     */
    private static String MODE = "CBC/PKCS7PADDING";

    /**
     * DESedeKeySpec needs at least 24 key bytes and CBC needs an 8-byte IV; the built-in strings
     * supply those lengths.
     */
    private static byte[] KEY = DES3_KEY.getBytes();

    private static byte[] IV = DES3_IV.getBytes();

    private static boolean base64Enable = true;


    /**
     * 设置加密模式，默认为CBC/PKCS7PADDING
     *
     * @param mode 加密模式
     */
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
     * 加密完成后是否用base64编码，默认为base64编码
     */
    public static void setBase64Enable(boolean base64Enable) {
        DES3Provider.base64Enable = base64Enable;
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
    public static byte[] encrypt(byte[] content, byte[] key, byte[] iv, boolean base64Enable) throws Exception {
        // DESedeKeySpec takes the first 24 bytes of key and throws InvalidKeyException if fewer
        // are given.
        DESedeKeySpec dks = new DESedeKeySpec(key);
        // 创建一个密匙工厂，然后用它把DESKeySpec转换成一个SecretKey对象
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(ALGORITHM);
        Key keySpec = keyFactory.generateSecret(dks);
        Cipher cipher = Cipher.getInstance(ALGORITHM + "/" + MODE);
        if (iv != null) {
            IvParameterSpec ivspec = new IvParameterSpec(iv);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivspec);
        } else
            cipher.init(Cipher.ENCRYPT_MODE, keySpec);// 初始化
        // Under a NoPadding mode the input is zero-filled to the 8-byte DESede block, so 10 bytes
        // become 16.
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
    public static byte[] decrypt(byte[] content, byte[] key, byte[] iv, boolean base64Enable) throws Exception {
        DESedeKeySpec dks = new DESedeKeySpec(key);
        // 创建一个密匙工厂，然后用它把DESKeySpec转换成一个SecretKey对象
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(ALGORITHM);
        Key keySpec = keyFactory.generateSecret(dks);
        Cipher cipher = Cipher.getInstance(ALGORITHM + "/" + MODE);
        if (iv != null) {
            IvParameterSpec ivspec = new IvParameterSpec(iv);
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivspec);
        } else
            cipher.init(Cipher.DECRYPT_MODE, keySpec);// 初始化
        // Base64 decoding comes before decryption, reversing the order used in encrypt.
        byte[] result = cipher.doFinal(base64Enable ? Base64.decode(content, Base64.NO_WRAP) : content);
        if (MODE.contains("NoPadding")) {
            result = cutPadding(result);
        }
        return result;
    }

    /**
     * 解决NoPadding模式下，长度不够补全
     */
    private static byte[] fixNoPadding(Cipher cipher, byte[] dataBytes) {
        int blockSize = cipher.getBlockSize();// 加密块大小
        int plaintextLength = dataBytes.length;// 明文长度
        if (plaintextLength % blockSize != 0) {
            // With an 8-byte block, 13 bytes give 13 % 8 = 5, so 3 are added to reach 16.
            plaintextLength += (blockSize - (plaintextLength % blockSize));
        }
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
        // This stops at the first non-zero byte from the end; all-zero input yields an empty
        // array, and input with no trailing zeros is returned as the same array.
        while (end > 0 && content[end - 1] == 0) {
            end--;
        }
        if (end != content.length) {
            result = new byte[end];
            System.arraycopy(content, 0, result, 0, end);
        }
        return result;
    }

}
