/*
 * Plain data holder for rented-space records whose envelope carries ret and currentTime instead of
 * status, alongside msg and a list of DataBean. Each DataBean describes one space: berth id, park
 * and garage names, address, an int space, a licence, a begin/end pair, an int rentFlag, and a
 * rent begin/end pair plus rentPeriod. Every time value is a String, left unparsed. The class has
 * accessors only.
 */
package com.galridor.model;

import java.io.Serializable;
import java.util.List;

public class RentStallModel {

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

  /**
   * DataBean implements Serializable while the outer class does not, so a single record can be
   * serialized on its own but the envelope cannot. It declares no serialVersionUID, so the JVM
   * computes one from the class shape, and any change to the fields alters it.
   */
  public static class DataBean implements Serializable {

    private String berthId;
    private String parkName;
    private String address;
    private String garageName;
    private int space;
    private String license;
    /**
     * beginTime/endTime and rentBeginTime/rentEndTime are two separate pairs; nothing here ties
     * one pair to the other or checks that begin comes before end.
     */
    private String beginTime;
    private String endTime;
    private int rentFlag;
    private String rentBeginTime;
    private String rentEndTime;
    private String rentPeriod;

    public String getBerthId() {
      return berthId;
    }

    public void setBerthId(String berthId) {
      this.berthId = berthId;
    }

    public String getParkName() {
      return parkName;
    }

    public void setParkName(String parkName) {
      this.parkName = parkName;
    }

    public String getAddress() {
      return address;
    }

    public void setAddress(String address) {
      this.address = address;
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

    public String getLicense() {
      return license;
    }

    public void setLicense(String license) {
      this.license = license;
    }

    public String getBeginTime() {
      return beginTime;
    }

    public void setBeginTime(String beginTime) {
      this.beginTime = beginTime;
    }

    public String getEndTime() {
      return endTime;
    }

    public void setEndTime(String endTime) {
      this.endTime = endTime;
    }

    public int getRentFlag() {
      return rentFlag;
    }

    public void setRentFlag(int rentFlag) {
      this.rentFlag = rentFlag;
    }

    public String getRentBeginTime() {
      return rentBeginTime;
    }

    public void setRentBeginTime(String rentBeginTime) {
      this.rentBeginTime = rentBeginTime;
    }

    public String getRentEndTime() {
      return rentEndTime;
    }

    public void setRentEndTime(String rentEndTime) {
      this.rentEndTime = rentEndTime;
    }

    public String getRentPeriod() {
      return rentPeriod;
    }

    public void setRentPeriod(String rentPeriod) {
      this.rentPeriod = rentPeriod;
    }
  }
}
