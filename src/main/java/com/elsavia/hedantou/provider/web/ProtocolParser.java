/*
 * Frames requests and unframes responses for the web protocol. buildEntityBytes encrypts a body
 * through EncryptHelper, writes a fixed-order binary header in front of it, and returns the header
 * followed by the ciphertext. parse reads the server's reply header into a ResponseHead, caches
 * the server time, and decrypts the remaining bytes using the encryption byte from that header.
 * The order and size of every write and read is the wire layout, so changing any of them changes
 * the protocol.
 */
package com.elsavia.hedantou.provider.web;

import android.content.Context;

import cn.bd.aide.lib.utils.PackageUtils;
import cn.bd.aide.lib.utils.PhoneInfoUtils;

import com.elsavia.hedantou.ApiUtils;
import com.elsavia.hedantou.provider.encrypt.FormatTransfer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.apache.http.util.ByteArrayBuffer;

public class ProtocolParser {

    private ProtocolParser() {

    }
    

    /**
     * 获取加密后，带有请求头的内容
     * 
     * @param context
     * @param paramsBody
     *            请求实体
     * @param encryptTypeValue
     *            加密类型
     * @param action
     *            请求Action
     * @param sid
     *            登录成功下发的 SessionId
     * @param version
     *            版本号
     * @return 请求头与加密后的请求实体
     */

    public static byte[] buildEntityBytes(Context context, byte[] paramsBody, byte encryptTypeValue, int action, byte[] sid, int version)
        throws EncodeExecption {
        // The body is encrypted before the header is built because the header carries both its
        // length and its MD5. Exceptions from this call are outside the try below and are not
        // wrapped.
        byte[] encryptBody = EncryptHelper.encrypt(context, paramsBody, encryptTypeValue);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            // Only the two bytes at offsets 2 and 3 of the toHH array are written, so version
            // takes a two-byte slot. Action, APPID and versionCode below are written the same way.
            dos.write(FormatTransfer.toHH(version), 2, 2);
            dos.write((encryptTypeValue) & 0xF);// 高位写0
            dos.write(FormatTransfer.toHH(action), 2, 2); // 离top位写入的2byte为action值
            dos.write(FormatTransfer.toHH(encryptBody.length)); // 4byte 为加密后请求实体的长度
            // The session id field is fixed at 40 bytes. A shorter sid is padded with zeros, so a
            // 32-byte token gets 8 zero bytes, and write(sid, 0, 40) keeps only the first 40 bytes
            // of a longer one.
            if (sid.length < 40) {
                sid = mergeByteArray(sid, new byte[40 - sid.length]);
            }
            dos.write(sid, 0, 40);

            // 写入发包的时间戳（秒）
            dos.write(FormatTransfer.toHH((int) (System.currentTimeMillis() / 1000)));

            // 请求平台
            dos.write(FormatTransfer.toHH(ApiUtils.APPID), 2, 2);

            // The IMEI gets the same 40-byte zero padding and truncation as the sid.
            byte[] imei = PhoneInfoUtils.getPhoneIMEI(context).getBytes();
            if (imei.length < 40) {
                imei = mergeByteArray(imei, new byte[40 - imei.length]);
            }

            dos.write(imei, 0, 40);

            int versionCode = PackageUtils.getPackageVersionCode(context, context.getPackageName());
            dos.write(FormatTransfer.toHH(versionCode), 2, 2);

            // The digest is taken over the encrypted body, not the plain one.
            dos.write(EncryptHelper.md5Body(encryptBody));

            byte[] empty = new byte[21];
            dos.write(empty);

            dos.flush();
        } catch (Exception e) {
            // Any failure while writing, such as a null sid or IMEI, leaves the method as
            // EncodeExecption.
            throw new EncodeExecption(e);
        } finally {
            try {
                dos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The header bytes are taken after the stream is flushed and closed, and the encrypted
        // body is appended after them.
        byte[] head = baos.toByteArray();
        return mergeByteArray(head, encryptBody);
    }

    /**
     * Returns a new array holding the first array followed by the second, or null if either input
     * is null.
     */
    private static byte[] mergeByteArray(byte[] firstByteArray, byte[] secondByteArray) {
        byte[] retBuf = null;
        if (firstByteArray != null && secondByteArray != null) {
            int allLength = firstByteArray.length + secondByteArray.length;
            ByteArrayBuffer arrayBuffer = new ByteArrayBuffer(allLength);
            arrayBuffer.append(firstByteArray, 0, firstByteArray.length);
            arrayBuffer.append(secondByteArray, 0, secondByteArray.length);
            retBuf = arrayBuffer.toByteArray();
        }
        return retBuf;
    }

    /**
     * Never throws. Any read or decode failure is only printed, so the returned content may have a
     * partly filled head and a null body.
     */
    public static ResponseContent parse(Context context, byte[] retData) {
        ResponseContent resultContent = new ResponseContent();

        resultContent.head = new ResponseHead();

        DataInputStream dis = null;
        try {
            dis = new DataInputStream(new ByteArrayInputStream(retData));
            parseHeader(dis, resultContent.head);
            // The server time is cached right after the header is read, so it is kept even if
            // decrypting the body fails.
            Cacher.getInstance().saveServerTime(context, resultContent.head.serverTime);
            // The body is everything left after the header; the header's bodyLength is not used to
            // size it. When nothing remains, body becomes an empty array.
            byte[] body = new byte[dis.available()];
            int len = dis.read(body);

            resultContent.body = (len > 0) ? EncryptHelper.decodeBody(body, resultContent.head.encryptMethod) : new byte[0];

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (dis != null) {
                try {
                    dis.close();
                } catch (IOException e) {
                    e.printStackTrace();

                }
            }
        }

        return resultContent;
    }

    /**
     * Reads a 50-byte header: 1 encryption byte, then three big-endian ints (code, body length,
     * server time), then 37 bytes into others. Input that is too short makes readInt throw, while
     * the read into others may fill fewer than 37 bytes without error.
     */
    private static void parseHeader(DataInputStream dis, ResponseHead resultHead) throws IOException {
        // 加密方式
        resultHead.encryptMethod = dis.readByte();
        // 错误码
        resultHead.code = dis.readInt();
        resultHead.bodyLength = dis.readInt();
        resultHead.serverTime = dis.readInt();
        dis.read(resultHead.others);
    }

    public static class ResponseHead {
        public byte encryptMethod;
        public int serverTime;
        public int code;
        public int bodyLength;
        public byte[] others = new byte[37];

        @Override
        public String toString() {
            StringBuffer str = new StringBuffer();
            str.append("EncryptMethod :" + encryptMethod);
            str.append("\nCode:" + code + " - " + ResultCode.getEnum(code).errorMsg);
            return str.toString();
        }
    }

    /**
     * parse always sets head, but body stays null when parsing fails before decryption.
     */
    public static class ResponseContent {
        public ResponseContent() {

        }

        public ResponseHead head;
        public byte[] body;
    }
}
