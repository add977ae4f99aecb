/*
 * Data holder for appointment entries under ret, msg and currentTime. Each entry holds the
 * license, park name and address, creation time, garage name, space and fee, all as strings.
 */
package com.galridor.model;

import java.util.List;

public class MyAppointModel {

  private String currentTime;
  private String msg;
  private int ret;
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
    private String parkName;
    private String createTime;
    private String parkAddress;
    private String garageName;
    /**
     * A string here, while AppointHistoryModel and CurrentAppointModel keep space as an int, so
     * values need conversion to move between them.
     */
    private String space;
    /**
     * Text rather than a number, so any arithmetic needs parsing first, and a malformed value
     * surfaces only at that point.
     */
    private String fee;

    public String getLicense() {
      return license;
    }

    public void setLicense(String license) {
      this.license = license;
    }

    public String getParkName() {
      return parkName;
    }

    public void setParkName(String parkName) {
      this.parkName = parkName;
    }

    public String getCreateTime() {
      return createTime;
    }

    public void setCreateTime(String createTime) {
      this.createTime = createTime;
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

    public String getSpace() {
      return space;
    }

    public void setSpace(String space) {
      this.space = space;
    }

    public String getFee() {
      return fee;
    }

    public void setFee(String fee) {
      this.fee = fee;
    }
  }
}
