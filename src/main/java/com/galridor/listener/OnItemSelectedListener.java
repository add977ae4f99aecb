/*
 * Single-method callback that passes an implementer one int position value.
 */
package com.galridor.listener;

public interface OnItemSelectedListener {

  public void onItemSelected(int position);
}
