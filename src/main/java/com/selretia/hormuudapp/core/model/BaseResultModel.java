/*
 * Envelope for a JSON network reply. Gson fills the payload, result text, error code, error
 * description and debug text from the named keys, and an offline flag travels alongside them.
 */
package com.selretia.hormuudapp.core.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.selretia.hormuudapp.core.BaseSomnetNetworkModel;

public class BaseResultModel<T> extends BaseSomnetNetworkModel {

  /**
   * Gson fills T only when the call passes the full parameterized type, e.g. a TypeToken for
   * BaseResultModel<List<X>>; with the raw class, data comes back as generic maps and lists.
   */
  @SerializedName("data")
  private T mData;

  @SerializedName("result")
  private String mResult;

  /**
   * Stays 0 when the key is missing from the JSON.
   */
  @SerializedName("errorCode")
  private int mErrorCode;

  @SerializedName("errorDesc")
  private String mErrorDescription;

  @SerializedName("debugInfo")
  private String mDebugInfo;

  @Expose(serialize = false, deserialize = false)
  private boolean mIsOffline;

  public T getData() {
    return mData;
  }

  public void setData(T data) {
    this.mData = data;
  }

  public String getResult() {
    return mResult;
  }

  public void setResult(String mResult) {
    this.mResult = mResult;
  }

  public int getErrorCode() {
    return mErrorCode;
  }

  public void setErrorCode(int mErrorCode) {
    this.mErrorCode = mErrorCode;
  }

  public void setDebugInfo(String mDebugInfo) {
    this.mDebugInfo = mDebugInfo;
  }

  public String getErrorDescription() {
    return mErrorDescription;
  }

  public void setErrorDescription(String mErrorDescription) {
    this.mErrorDescription = mErrorDescription;
  }

  public String getDebugInfo() {
    return mDebugInfo;
  }

  public boolean isOffline() {
    return mIsOffline;
  }

  public void setIsOffline(boolean isOffline) {
    this.mIsOffline = isOffline;
  }
}
