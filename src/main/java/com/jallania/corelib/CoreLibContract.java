package com.jallania.corelib;

/**
 * Keys under which the host application registers corelib objects.
 */
public final class CoreLibContract {

  /**
   * Key of the CoreLibSubComponent in InjectorRepo.
   */
  public static final String CORE_LIB_SUB_COMPONENT = "com.jallania.corelib.injector";

  private CoreLibContract() {
  }
}
