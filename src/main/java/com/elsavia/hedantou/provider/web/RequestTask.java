/*
 * Runs one protocol request as an async task and reports the outcome to an OnResponseListener.
 * start packs context, bean and listener into a TaskParams. doInBackground calls tryRequest up to
 * three times, stopping as soon as an attempt does not ask for a retry. tryRequest posts the
 * encrypted request, parses the reply and passes it to handleResponse, which writes the result
 * code and the typed entity into the shared TaskParams. onPostExecute then calls onSucceed or
 * onError, followed by onFinish, unless the task was interrupted.
 */
package com.elsavia.hedantou.provider.web;

import android.content.Context;
import android.text.TextUtils;

import cn.bd.aide.lib.async.PlusAsyncTask;
import cn.bd.aide.lib.json.JsonUtil;
import cn.bd.aide.lib.utils.LogUtils;
import cn.bd.aide.lib.web.HttpConnectionHelper;
import cn.bd.aide.lib.web.HttpRequest;
import cn.bd.aide.lib.web.exception.NetworkDisconnectedExecption;
import cn.bd.aide.lib.web.exception.UnParseableResponseDataException;

import com.elsavia.hedantou.abs.AbsResponse;
import com.elsavia.hedantou.account.AccountManager;

import java.io.IOException;
import java.util.ArrayList;

public class RequestTask<T extends AbsResponse> extends PlusAsyncTask {

  private static final int MAX_RETRY_COUNT = 3;

  /**
   * Holds the ids of interrupted tasks; onPostExecute skips the callbacks for such an id and
   * removes it.
   */
  private ArrayList<String> mInterruptTaskIds = new ArrayList<String>();

  /**
   * Returns the string that execute gives for the task.
   */
  public <T extends AbsResponse> String start(Context context, RequestBean bean, OnResponseListener<T> lis) {
    TaskParams<T> param = new TaskParams<T>(context, bean, lis);
    return execute(null, param);
  }

  @SuppressWarnings("unchecked")
  @Override
  public Object doInBackground(Object... paramObjects){
    TaskParams<T> param = (TaskParams<T>) paramObjects[0];
    // Only an IOException, or the server codes EMPTY_DATA, INVALID_LENGTH and INVALID_DATA, set
    // isRetry. For example, three IOExceptions in a row mean three posts and a final
    // NETWORK_ERROR. Every attempt overwrites resultCode, so the last attempt decides the result.
    for (int i = 0; i < MAX_RETRY_COUNT; i++) {
      tryRequest(param);

      if (!param.isRetry) {
        break;
      }

    }
    return param;
  }

  private void tryRequest(TaskParams<T> param) {
    Context context = param.context;
    // isRetry is cleared at the start of each attempt so that a flag from the previous attempt
    // cannot carry over.
    param.isRetry = false;
    try {
      // The account token is sent as the header's session id, which ProtocolParser pads or cuts to
      // 40 bytes.
      byte[] sid = AccountManager.getInstance().getToken().getBytes();

      LogUtils.protocol("url - " + param.requestModel.mRequestUrl);
      
      HttpRequest requestEntity = ProtocolRequest.createRequest(context, param.requestModel, sid);
      param.protocolResponse = HttpConnectionHelper.getInstance().post(context, param.requestModel.getRequestUrl(), requestEntity, ProtocolResponse.class);
      // Only status 200 with a non-empty body reaches parsing. Any other status gives
      // HTTP_STATUS_ERROR and an empty body gives NO_DATA, and neither is retried.
      if (200 == param.protocolResponse.getStatusCode()) {
        byte[] retData = param.protocolResponse.getBytesEntity();
        if (retData != null && retData.length > 0) {
          ProtocolParser.ResponseContent response = ProtocolParser.parse(context, retData);
          LogUtils.protocol("[response: " + param.requestModel.mAction + "]\n" + response.head);
          LogUtils.protocol("[response: " + param.requestModel.mAction + "]\n" + new String(response.body, "utf-8"));
          handleResponse(context, sid, response, param);
        } else {
          param.resultCode = ResultCode.NO_DATA;
          LogUtils.protocol("[NO DATA]");
        }
      } else {
        param.resultCode = ResultCode.HTTP_STATUS_ERROR;
        LogUtils.protocol("[HTTP_STATUS_ERROR - " + param.protocolResponse.getStatusCode() + "]");
      }
    } catch (SessionProvider.SessionException e) {
      param.resultCode = ResultCode.UNKNOWN_SERVER_ERROR;
    } catch (NetworkDisconnectedExecption e) {
      param.resultCode = ResultCode.NETWORK_DISCONNECTED;
    } catch (UnParseableResponseDataException e) {
      param.resultCode = ResultCode.NETWORK_ERROR;
    } catch (IOException e) {
      param.resultCode = ResultCode.NETWORK_ERROR;
      param.isRetry = true;
    } catch (Exception e) {
      param.resultCode = ResultCode.UNKNOWN;
    } finally {
      LogUtils.protocol("[ResultCode - " + param.resultCode + "]");
    }

  }

  @SuppressWarnings("unchecked")
  private void handleResponse(Context context, byte[] sid, ProtocolParser.ResponseContent response, TaskParams<T> param) {
    int errorCode = response.head.code;
    OnResponseListener<T> listener = param.listener;
    switch (errorCode) {
      case 0:{
        param.resultCode = ResultCode.OK;
        if (response.body != null && listener != null) {
          String bodyJson = new String(response.body);
          // An empty or "[]" body counts as success, and onFinishInBackground is called without
          // parsing anything.
          if (TextUtils.isEmpty(bodyJson) || bodyJson.equals("[]")) {
            if(listener != null){
              listener.onFinishInBackground(param.entity, param.protocolResponse);
            }
          } else {
            try {
              // The body is an envelope. BaseResponse.json holds the payload text, which a second
              // parse turns into the listener's paramType, and the raw string is then cleared.
              param.baseResponse = JsonUtil.fromJson(bodyJson, BaseResponse.class);
              param.entity = (T) JsonUtil.fromJson(param.baseResponse.json, listener.paramType);
              param.baseResponse.json = null;
              // A payload that parses to null is marked JSON_PARSE_ERROR, yet onFinishInBackground
              // is still called with the null entity, and onPostExecute then reports onError.
              if(param.entity == null){
                param.resultCode = ResultCode.JSON_PARSE_ERROR;
              }
              if(listener != null){
                listener.onFinishInBackground(param.entity, param.protocolResponse);
              }
            } catch (Exception e) {
              e.printStackTrace();
              param.resultCode = ResultCode.JSON_PARSE_ERROR;
            }
          }
        }
        break;
      }
      default:{
        LogUtils.protocol("[ResultCode - " + errorCode + "]");
        param.resultCode = ResultCode.getEnum(errorCode);
        // These three codes repeat the whole request, within the three attempts doInBackground
        // allows.
        if(param.resultCode == ResultCode.EMPTY_DATA 
            || param.resultCode == ResultCode.INVALID_LENGTH 
            || param.resultCode == ResultCode.INVALID_DATA){
          param.isRetry = true;
        }
        String bodyJson = new String(response.body);
        if (response.body != null && listener != null) {
          if (!TextUtils.isEmpty(bodyJson) && !bodyJson.equals("[]")) {
            try {
              param.baseResponse = JsonUtil.fromJson(bodyJson, BaseResponse.class);
              if(param.baseResponse.json != null){
                param.entity = (T) JsonUtil.fromJson(param.baseResponse.json, listener.paramType);
              }
              if(param.baseResponse.json == null || param.entity == null){
                // With no payload, or one that parses to null, a blank instance from the
                // no-argument constructor carries the error.
                param.entity = (T) JsonUtil.TypeToken.getRawType(listener.paramType).newInstance();
              }
              // The envelope's error text is used first; when it is null, the mapped ResultCode's
              // message is used instead.
              param.entity.error = param.baseResponse.error;
              if(param.entity.error == null){
                param.entity.error = param.resultCode.errorMsg;
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        }
        break;
      }
    }

  }
  
  @SuppressWarnings("unchecked")
  @Override
  public void onPostExecute(Object result, String taskid) {
    // An interrupted task gets no callbacks at all, not even onFinish.
    if (mInterruptTaskIds.contains(taskid)) {
      mInterruptTaskIds.remove(taskid);
    } else {
      TaskParams<T> param = (TaskParams<T>) result;
      OnResponseListener<T> listener = param.listener;
      Context context = param.context;
      ProtocolResponse response = param.protocolResponse;
      T entity = param.entity;
      if (listener != null) {
        // Only ResultCode.OK reaches onSucceed. Every other code, including JSON_PARSE_ERROR after
        // a successful HTTP call, goes to onError with the same entity and response. onFinish
        // follows in both cases but receives null instead of the entity.
        if (param.resultCode==ResultCode.OK) {
          listener.onSucceed(entity, response);
        } else {
          listener.onError(entity, response, param.resultCode);
        }
        listener.onFinish(null, response);
      }
    }
  }

  @Override
  public void onAsyncTaskInterrupt(String taskId) {
    mInterruptTaskIds.add(taskId);
    super.onAsyncTaskInterrupt(taskId);
  }

  /**
   * Holds the per-task state shared by doInBackground, handleResponse and onPostExecute.
   * resultCode starts as UNKNOWN.
   */
  public static class TaskParams<T extends AbsResponse> {
    private Context context;
    private RequestBean requestModel;
    private OnResponseListener<T> listener;
    private BaseResponse baseResponse;
    private ProtocolResponse protocolResponse;
    private T entity;
    private ResultCode resultCode = ResultCode.UNKNOWN;
    private boolean isRetry;

    private TaskParams(Context context, RequestBean requestModel, OnResponseListener<T> lis) {
      this.context = context;
      this.requestModel = requestModel;
      this.listener = lis;
    }
  }

}
