/*
 * Plain data holder for a reply with an int status, a msg string and a list of entries, each with
 * an image string, a title and a long createtime. It has no behaviour beyond getters and setters.
 */
package com.galridor.model;

import java.util.List;

public class AboutUsModel {

  private int status;
  private String msg;
  /**
   * Stays null until setData is called, so readers must allow for that before iterating.
   */
  private List<AboutUsData> data;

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

  public List<AboutUsData> getData() {
    return data;
  }

  public void setData(List<AboutUsData> data) {
    this.data = data;
  }

  public static class AboutUsData {

    private String infoimg;
    private String title;
    private long createtime;

    public String getInfoimg() {
      return infoimg;
    }

    public void setInfoimg(String infoimg) {
      this.infoimg = infoimg;
    }

    public String getTitle() {
      return title;
    }

    public void setTitle(String title) {
      this.title = title;
    }

    public long getCreatetime() {
      return createtime;
    }

    public void setCreatetime(long createtime) {
      this.createtime = createtime;
    }
  }
}
