/*
 * Plain data holder: status and msg plus a single ResultData object, not a list, which holds two
 * longs, transferTime and toBanlance. Accessors only; data is null until set, and both longs
 * default to 0.
 */
package com.galridor.model;

public class ResultModel {

  private int status;
  private String msg;
  private ResultData data;

  public int getStatus() {
    return status;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public String getMsg() {
    return msg;
  }

  public void setMsg(String msg) {
    this.msg = msg;
  }

  public ResultData getData() {
    return data;
  }

  public void setData(ResultData data) {
    this.data = data;
  }

  public static class ResultData {

    private long transferTime;
    private long toBanlance;

    public long getTransferTime() {
      return transferTime;
    }

    public void setTransferTime(long transferTime) {
      this.transferTime = transferTime;
    }

    public long getToBanlance() {
      return toBanlance;
    }

    public void setToBanlance(long toBanlance) {
      this.toBanlance = toBanlance;
    }
  }
}
