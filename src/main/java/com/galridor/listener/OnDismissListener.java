/*
 * Single-method callback that passes an implementer one untyped Object argument.
 */
package com.galridor.listener;

public interface OnDismissListener {
  public void onDismiss(Object object);
}
