/*
 * Subclasses give dispatchToken its body; the base holds no state and has no default.
 */
package com.selretia.hormuudapp.core.firebase;

public abstract class AbsTokenDispatcher {

  public abstract void dispatchToken();
}
