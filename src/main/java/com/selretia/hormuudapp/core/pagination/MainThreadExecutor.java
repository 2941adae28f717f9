/*
 * Each command is posted to a Handler on the main Looper and runs later, even when called from the
 * main thread.
 */
package com.selretia.hormuudapp.core.pagination;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Runs commands on the main thread.
 */
public class MainThreadExecutor implements Executor {

  private final Handler mHandler = new Handler(Looper.getMainLooper());

  @Override
  public void execute(Runnable command) {
    mHandler.post(command);
  }
}
