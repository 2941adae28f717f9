package com.jallania.corelib.di;

import java.util.Locale;

import dagger.Subcomponent;

@Subcomponent(modules = {CoreLibModule.class})
public interface CoreLibSubComponent {

  /**
   * The locale corelib screens are shown in.
   */
  Locale getLocale();
}
