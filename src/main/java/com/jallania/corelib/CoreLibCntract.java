package com.jallania.corelib;

/**
 * Keys under which the host application registers corelib objects.
 */
public final class CoreLibCntract {

  /**
   * Key of the CoreLibSubComponent in InjectorRepo.
   */
  public static final String CONTACT_CORE_SUB_COMPONENET = "com.jallania.corelib.injector";

  private CoreLibCntract() {
  }
}
