package com.elsavia.hedantou.provider.web;

import com.elsavia.hedantou.abs.AbsResponse;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Callbacks of one request. Subclass it anonymously with the response type as its type argument:
 * paramType is that type, which the payload is parsed into.
 */
public abstract class OnResponseListener<T extends AbsResponse> {

    public Type paramType;

    public OnResponseListener() {
        Type superType = getClass().getGenericSuperclass();
        paramType = superType instanceof ParameterizedType
                ? ((ParameterizedType) superType).getActualTypeArguments()[0] : AbsResponse.class;
    }

    public abstract void onSucceed(T entity, ProtocolResponse response);

    public abstract void onError(T entity, ProtocolResponse response, ResultCode resultCode);

    /**
     * Runs on the main thread after onSucceed or onError.
     */
    public void onFinish(ProtocolRequest request, ProtocolResponse response) {
    }

    /**
     * Runs on the worker thread once the payload of a successful answer is parsed.
     */
    public void onFinishInBackground(T entity, ProtocolResponse response) {
    }
}
