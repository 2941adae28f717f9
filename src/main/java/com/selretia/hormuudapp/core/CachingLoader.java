package com.selretia.hormuudapp.core;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

/**
 * The loader life cycle of the network loaders: the last result is kept and delivered again when the loader
 * restarts; a new load runs when there is none or the content changed.
 */
public abstract class CachingLoader extends AsyncTaskLoader<Object> {

  private Object mResult;

  protected CachingLoader(Context context) {
    super(context);
  }

  @Override
  protected void onStartLoading() {
    if (mResult != null) {
      deliverResult(mResult);
    }
    if (takeContentChanged() || mResult == null) {
      forceLoad();
    }
  }

  @Override
  public void deliverResult(Object data) {
    mResult = data;
    super.deliverResult(data);
  }

  @Override
  protected void onStopLoading() {
    cancelLoad();
  }

  @Override
  protected void onReset() {
    super.onReset();
    onStopLoading();
    mResult = null;
  }
}
