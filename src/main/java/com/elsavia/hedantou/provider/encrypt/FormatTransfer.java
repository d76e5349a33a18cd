/*
 * Stateless static helper that splits an int into a byte array; the private constructor stops
 * anyone making an instance.
 */
package com.elsavia.hedantou.provider.encrypt;

/**
 * 数值与字节数组转换
 */
public class FormatTransfer {

    private FormatTransfer() {
    }

    /**
     * int 转 4 字节数组，高位在前（big-endian）
     */
    public static byte[] toHH(int n) {
        byte[] b = new byte[4];
        // Each shift brings the wanted byte into the low 8 bits, and the cast keeps only those
        // bits, so 0x01020304 gives 1, 2, 3, 4.
        b[0] = (byte) (n >> 24);
        b[1] = (byte) (n >> 16);
        b[2] = (byte) (n >> 8);
        b[3] = (byte) n;
        return b;
    }
}
