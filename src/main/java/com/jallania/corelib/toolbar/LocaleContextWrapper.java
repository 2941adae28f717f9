/*
 * wrap gives a context whose resources resolve in the given locale.
 */
package com.jallania.corelib.toolbar;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * Context whose resources resolve in a given locale.
 */
public class LocaleContextWrapper extends ContextWrapper {

  public LocaleContextWrapper(Context base) {
    super(base);
  }

  public static ContextWrapper wrap(Context context, Locale locale) {
    // The copy leaves the configuration of the context passed in unchanged.
    Configuration config = new Configuration(context.getResources().getConfiguration());
    config.setLocale(locale);
    // This sets the default locale for the whole process, not just this context.
    Locale.setDefault(locale);
    return new LocaleContextWrapper(context.createConfigurationContext(config));
  }
}
