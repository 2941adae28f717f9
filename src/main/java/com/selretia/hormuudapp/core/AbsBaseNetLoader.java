package com.selretia.hormuudapp.core;

import android.content.Context;
import android.os.Bundle;

import com.selretia.hormuudapp.core.model.BaseResultModel;

import java.io.IOException;
import java.net.HttpURLConnection;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Runs the Retrofit call of getRequest off the main thread and delivers a BaseResultModel: the
 * body passed through onSuccess, or an error model (errorCode not 0). The last result is kept
 * and delivered again when the loader restarts.
 */
public abstract class AbsBaseNetLoader<T> extends CachingLoader {

  private final Bundle mArgs;

  protected AbsBaseNetLoader(Context context, Bundle args) {
    super(context);
    mArgs = args;
  }

  protected abstract Call<BaseResultModel<T>> getRequest(Bundle args);

  /**
   * Makes sure the push token has reached the server; runs before each request.
   */
  protected abstract void dispatchToken();

  /**
   * Post-processes a successful body; the return value is delivered.
   */
  protected BaseResultModel<T> onSuccess(BaseResultModel<T> data, Response<BaseResultModel<T>> response) {
    return data;
  }

  /**
   * Whether the payload of a successful body is usable; by default it must not be null.
   */
  protected boolean isExpectedResult(T data) {
    return data != null;
  }

  @Override
  public Object loadInBackground() {
    dispatchToken();
    Call<BaseResultModel<T>> call = getRequest(mArgs);
    if (call == null) {
      return error(-1, "No request", false);
    }
    try {
      Response<BaseResultModel<T>> response = call.execute();
      BaseResultModel<T> body = response.body();
      BaseResultModel<?> failure = check(response, body != null && isExpectedResult(body.getData()));
      return failure != null ? failure : onSuccess(body, response);
    } catch (IOException e) {
      return error(-1, e.getMessage(), true);
    }
  }

  /**
   * The error model for a response that failed, carried an error code or an unexpected payload;
   * null when the response is fine.
   */
  static BaseResultModel<?> check(Response<? extends BaseResultModel<?>> response, boolean expected) {
    BaseResultModel<?> body = response.body();
    if (!response.isSuccessful() || body == null) {
      return error(response.code() == HttpURLConnection.HTTP_OK ? -1 : response.code(), response.message(), false);
    }
    if (body.getErrorCode() == 0 && !expected) {
      body.setErrorCode(-1);
    }
    return body.getErrorCode() != 0 ? body : null;
  }

  static <D> BaseResultModel<D> error(int code, String description, boolean offline) {
    BaseResultModel<D> model = new BaseResultModel<>();
    model.setErrorCode(code);
    model.setErrorDescription(description);
    model.setIsOffline(offline);
    return model;
  }
}
