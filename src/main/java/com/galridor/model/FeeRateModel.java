/*
 * Data holder with only a ret code, a msg string and a currentTime string; it carries no payload,
 * so callers can read only those three values.
 */
package com.galridor.model;

public class FeeRateModel {

  private String currentTime;
  private String msg;
  private int ret;

  public String getCurrentTime() {
    return currentTime;
  }

  public void setCurrentTime(String currentTime) {
    this.currentTime = currentTime;
  }

  public String getMsg() {
    return msg;
  }

  public void setMsg(String msg) {
    this.msg = msg;
  }

  public int getRet() {
    return ret;
  }

  public void setRet(int ret) {
    this.ret = ret;
  }
}
