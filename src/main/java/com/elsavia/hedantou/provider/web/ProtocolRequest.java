/*
 * Builds the HTTP request objects for the protocol. createRequest either wraps an entity it is
 * given, or serializes a RequestBean to JSON, frames and encrypts it through
 * ProtocolParser.buildEntityBytes, and attaches the result as a byte-array entity.
 */
package com.elsavia.hedantou.provider.web;

import android.content.Context;
import android.util.Base64;

import cn.bd.aide.lib.json.JsonUtil;
import cn.bd.aide.lib.utils.LogUtils;
import cn.bd.aide.lib.web.HttpRequest;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;

public class ProtocolRequest extends HttpRequest {
    /** 是否发送文件 **/
    public static final boolean isFile = true;
    //普通参数请求（非多文件上传的请求）
    public static final String CONTENT_TYPE_NORMAL_FORM = "application/x-www-form-urlencoded";
    
    private ProtocolRequest() {
        
    }
    
    /**
     * Uses the given entity as is, with no protocol header added.
     */
    public static ProtocolRequest createRequest(HttpEntity entity) {
        ProtocolRequest result = new ProtocolRequest();
        result.setEntity(entity);
        return result;
    }

    public static ProtocolRequest createRequest(Context context, RequestBean requestModel, byte[] sid) throws Exception {
        ProtocolRequest result = new ProtocolRequest();
        HttpEntity entity = result.buildEncryptEntity(context, requestModel, sid);
        result.setEntity(entity);
        return result;
    }

    /**
     * Frames an empty body with encryption type 0 and version 1, then Base64-encodes it with no
     * line breaks. Returns an empty string if framing fails.
     */
    private String getFileHeadValue(Context context, RequestBean requestModel, byte[] sid) {
        byte[] filehead_base64 = null;
        try {
            filehead_base64 = Base64.encode(ProtocolParser.buildEntityBytes(context, new byte[0], (byte) 0, requestModel.mAction, sid, 1), Base64.NO_WRAP);
        } catch (EncodeExecption e) {
            e.printStackTrace();
        }
        
        return filehead_base64 == null ? "" : new String(filehead_base64);
    }


    /**
     * The whole bean, including any fields a subclass adds, becomes the JSON body, turned into
     * bytes in the platform default charset. Any failure is only printed and null is returned, so
     * createRequest then sets a null entity instead of throwing.
     */
    private HttpEntity buildEncryptEntity(Context context, RequestBean requestModel, byte[] sid) {
        byte[] buffer = null;
        HttpEntity entity = null;
        try {
            String param = JsonUtil.toJson(requestModel);
            byte[] body = param == null ? new byte[0] : param.getBytes();
            buffer = ProtocolParser.buildEntityBytes(context, body, requestModel.mEncryptMethod, requestModel.mAction, sid, requestModel.mVersion);

            LogUtils.protocol("[request: " + requestModel.mAction + "] " + new String(body));
            entity = new ByteArrayEntity(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entity;
    }

}
