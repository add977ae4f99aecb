/*
 * Data holder for past appointment records under a ret code, a msg string and a currentTime
 * string. Each record carries the license, creation time, park and garage names, park address, and
 * two ints, space and finishType. The class only stores and returns these values.
 */
package com.galridor.model;

import java.util.List;

public class AppointHistoryModel {

  /**
   * Kept as a string; nothing here parses it or compares it with the record times.
   */
  private String currentTime;
  private String msg;
  private int ret;
  /**
   * Null until setData runs, so callers must tell a missing list apart from an empty one.
   */
  private List<DataBean> data;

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

  public List<DataBean> getData() {
    return data;
  }

  public void setData(List<DataBean> data) {
    this.data = data;
  }

  public static class DataBean {

    private String license;
    private String createTime;
    private String parkName;
    private String parkAddress;
    private String garageName;
    /**
     * space and finishType default to 0 when never set, and this class attaches no meaning to
     * either value.
     */
    private int space;
    private int finishType;

    public String getLicense() {
      return license;
    }

    public void setLicense(String license) {
      this.license = license;
    }

    public String getCreateTime() {
      return createTime;
    }

    public void setCreateTime(String createTime) {
      this.createTime = createTime;
    }

    public String getParkName() {
      return parkName;
    }

    public void setParkName(String parkName) {
      this.parkName = parkName;
    }

    public String getParkAddress() {
      return parkAddress;
    }

    public void setParkAddress(String parkAddress) {
      this.parkAddress = parkAddress;
    }

    public String getGarageName() {
      return garageName;
    }

    public void setGarageName(String garageName) {
      this.garageName = garageName;
    }

    public int getSpace() {
      return space;
    }

    public void setSpace(int space) {
      this.space = space;
    }

    public int getFinishType() {
      return finishType;
    }

    public void setFinishType(int finishType) {
      this.finishType = finishType;
    }
  }
}
