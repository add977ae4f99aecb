/*
 * Extends the empty RequestListener with two callbacks, onsuccess and onFail, each taking a
 * String.
 */
package com.galridor.listener;

public interface RequestFinishListener extends RequestListener {
  public void onsuccess(String result);

  public void onFail(String e);
}
