package com.galridor.manage;

import android.app.Activity;

import com.galridor.utils.Tools;

public class Manager {
  Activity mActivity;
  String mString;

  public Manager(Activity mActivity, String s) {
    this.mActivity = mActivity;
    mString = s;
  }

  /**
   * Shows a dialog for mString on mActivity and returns this, so calls can be chained after
   * construction.
   */
  public Manager init() {
    Tools.showDialog(mActivity, mString);
    return this;

  }
}
