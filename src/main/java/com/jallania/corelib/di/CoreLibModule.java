package com.jallania.corelib.di;

import dagger.Module;

/**
 * Corelib holds no bindings of its own; everything it asks for comes from the parent component.
 */
@Module
public class CoreLibModule {
}
