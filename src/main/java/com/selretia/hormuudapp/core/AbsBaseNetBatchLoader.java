package com.selretia.hormuudapp.core;

import android.content.Context;
import android.os.Bundle;

import com.selretia.hormuudapp.core.model.BaseResultModel;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;
import java.util.AbstractMap;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import retrofit2.Response;

/**
 * Runs the queries of prepareRequestBatch one after another off the main thread and folds their
 * payloads through onSuccess into one BaseResultModel<T>, whose data starts as a new T. The first
 * failing query ends the batch with its error model.
 */
public abstract class AbsBaseNetBatchLoader<T> extends CachingLoader {

  /**
   * One request of a batch.
   */
  public static class NetworkQuery<D> {
    final retrofit2.Call<BaseResultModel<D>> mCall;

    public NetworkQuery(retrofit2.Call<BaseResultModel<D>> call) {
      mCall = call;
    }
  }

  private final Bundle mArgs;

  protected AbsBaseNetBatchLoader(Context context, Bundle args) {
    super(context);
    mArgs = args;
  }

  /**
   * Puts the queries into the batch under their keys, in the order they are to run.
   */
  protected abstract void prepareRequestBatch(AbstractMap<String, NetworkQuery<?>> batch, Bundle args);

  /**
   * Makes sure the push token has reached the server; runs before each batch.
   */
  protected abstract void dispatchToken();

  /**
   * Takes the payload of the query under key into dest; the return value goes on to the next
   * query.
   */
  protected BaseResultModel<T> onSuccess(String key, BaseResultModel<T> dest, Object data, Response<? extends BaseResultModel<?>> response) {
    return dest;
  }

  /**
   * Whether the payload of the query under key is usable; by default it must not be null.
   */
  protected boolean isExpectedResult(String key, Object data) {
    return data != null;
  }

  @SuppressWarnings("unchecked")
  protected <D> D getData(Object data) {
    return (D) data;
  }

  @Override
  public Object loadInBackground() {
    dispatchToken();
    LinkedHashMap<String, NetworkQuery<?>> batch = new LinkedHashMap<>();
    prepareRequestBatch(batch, mArgs);
    BaseResultModel<T> dest = new BaseResultModel<>();
    dest.setData(createData());
    for (Map.Entry<String, NetworkQuery<?>> entry : batch.entrySet()) {
      try {
        Response<? extends BaseResultModel<?>> response = entry.getValue().mCall.execute();
        BaseResultModel<?> body = response.body();
        BaseResultModel<?> failure = AbsBaseNetLoader.check(response,
            body != null && isExpectedResult(entry.getKey(), body.getData()));
        if (failure != null) {
          return failure;
        }
        dest = onSuccess(entry.getKey(), dest, body.getData(), response);
      } catch (IOException e) {
        return AbsBaseNetLoader.error(-1, e.getMessage(), true);
      }
    }
    return dest;
  }

  /**
   * A new instance of the class bound to T by the subclass, or null when it has none or no
   * public no-argument constructor.
   */
  @SuppressWarnings("unchecked")
  private T createData() {
    Map<TypeVariable<?>, Type> bound = new HashMap<>();
    for (Class<?> c = getClass(); c != AbsBaseNetBatchLoader.class; c = c.getSuperclass()) {
      if (c.getGenericSuperclass() instanceof ParameterizedType) {
        ParameterizedType p = (ParameterizedType) c.getGenericSuperclass();
        TypeVariable<?>[] vars = ((Class<?>) p.getRawType()).getTypeParameters();
        for (int i = 0; i < vars.length; i++) {
          Type arg = p.getActualTypeArguments()[i];
          bound.put(vars[i], bound.containsKey(arg) ? bound.get(arg) : arg);
        }
      }
    }
    Type type = bound.get(AbsBaseNetBatchLoader.class.getTypeParameters()[0]);
    if (type instanceof ParameterizedType) {
      type = ((ParameterizedType) type).getRawType();
    }
    try {
      return type instanceof Class ? ((Class<T>) type).getConstructor().newInstance() : null;
    } catch (Exception e) {
      return null;
    }
  }
}
