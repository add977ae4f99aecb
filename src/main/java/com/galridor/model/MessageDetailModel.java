/*
 * Data holder for one message: an int status, a msg string and a single data object with a title,
 * an infonotify string and a long createTime.
 */
package com.galridor.model;

public class MessageDetailModel {

  private int status;
  private String msg;
  /**
   * A single object rather than a list, and null until setData runs.
   */
  private MessageDetailData data;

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

  public MessageDetailData getData() {
    return data;
  }

  public void setData(MessageDetailData data) {
    this.data = data;
  }

  public static class MessageDetailData {

    private String title;
    private String infonotify;
    /**
     * A long, unlike the string times in the ret-based models; no conversion is done here.
     */
    private long createTime;

    public String getTitle() {
      return title;
    }

    public void setTitle(String title) {
      this.title = title;
    }

    public String getInfonotify() {
      return infonotify;
    }

    public void setInfonotify(String infonotify) {
      this.infonotify = infonotify;
    }

    public long getCreateTime() {
      return createTime;
    }

    public void setCreateTime(long createTime) {
      this.createTime = createTime;
    }
  }
}
