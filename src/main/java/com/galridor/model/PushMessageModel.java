/*
 * Plain data holder for pushed messages: status, msg and a list of PushMessageDada entries, each
 * with an int type, a text infoNotify and a long time. Getters and setters only; the list is
 * neither ordered nor filtered here.
 */
package com.galridor.model;

import java.util.List;

public class PushMessageModel {

  private int status;
  private String msg;
  private List<PushMessageDada> data;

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

  public List<PushMessageDada> getData() {
    return data;
  }

  public void setData(List<PushMessageDada> data) {
    this.data = data;
  }

  public static class PushMessageDada {

    private int type;
    private String infoNotify;
    /**
     * time is a raw long; no unit conversion or formatting happens in this class.
     */
    private long time;

    public int getType() {
      return type;
    }

    public void setType(int type) {
      this.type = type;
    }

    public String getInfoNotify() {
      return infoNotify;
    }

    public void setInfoNotify(String infoNotify) {
      this.infoNotify = infoNotify;
    }

    public long getTime() {
      return time;
    }

    public void setTime(long time) {
      this.time = time;
    }
  }
}
