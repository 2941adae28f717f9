/*
 * Adapters implement this to mark one item, given by string id, as selected.
 */
package com.selretia.hormuudapp.core.dialog;

public interface SingleSelect {
  void setSelected(String id);
}
