/*
 * Abstract hooks that a concrete auth handler supplies: logout handling, login-screen detection
 * and the intents it starts.
 */
package com.selretia.hormuudapp.core.auth;

import android.content.Intent;

import com.selretia.hormuudapp.core.BaseToolbarLoader;

public abstract class AbsAuthDispatcher {
  public abstract void doOnLogout();
  public abstract boolean isLoginScreen(Class<? extends BaseToolbarLoader> clazz);
  public abstract Intent getLoginIntent();
  public abstract Intent getSelretiaIntent();
}
