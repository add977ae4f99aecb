package com.galridor.manage;

import android.app.Activity;

import com.galridor.utils.Tools;

public class Manager {
  Activity mActivity;
  String mMessage;

  public Manager(Activity mActivity, String message) {
    this.mActivity = mActivity;
    mMessage = message;
  }

  /**
   * Shows a dialog for mMessage on mActivity and returns this, so calls can be chained after
   * construction.
   */
  public Manager init() {
    Tools.showDialog(mActivity, mMessage);
    return this;

  }
}
