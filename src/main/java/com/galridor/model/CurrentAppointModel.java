/*
 * Data holder for open appointments under a ret code, a msg string and a currentTime string. Each
 * entry has orderSn and berthId strings, the license, creation and willArriveTime strings, park
 * and garage names and numbers, the park address and an int space. It only stores and returns
 * values.
 */
package com.galridor.model;

import java.util.List;

public class CurrentAppointModel {

  private String currentTime;
  private String msg;
  private int ret;
  /**
   * Null until setData runs, so an absent list and an empty list are separate cases for readers.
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

  /**
   * A static nested class, so entries can be created without an outer model instance.
   */
  public static class DataBean {

    private String orderSn;
    /**
     * berthId is a string while space below is an int; the two are stored separately and never
     * checked against each other.
     */
    private String berthId;
    private String license;
    private String createTime;
    /**
     * Both times are raw strings; this class does no parsing or ordering of them.
     */
    private String willArriveTime;
    private String parkName;
    private String parkAddress;
    private String garageName;
    private String garageNum;
    private int space;

    public String getOrderSn() {
      return orderSn;
    }

    public void setOrderSn(String orderSn) {
      this.orderSn = orderSn;
    }

    public String getBerthId() {
      return berthId;
    }

    public void setBerthId(String berthId) {
      this.berthId = berthId;
    }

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

    public String getWillArriveTime() {
      return willArriveTime;
    }

    public void setWillArriveTime(String willArriveTime) {
      this.willArriveTime = willArriveTime;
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

    public String getGarageNum() {
      return garageNum;
    }

    public void setGarageNum(String garageNum) {
      this.garageNum = garageNum;
    }

    public int getSpace() {
      return space;
    }

    public void setSpace(int space) {
      this.space = space;
    }
  }
}
