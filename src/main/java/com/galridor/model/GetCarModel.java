/*
 * Data holder for parked-car entries under ret, msg and currentTime. Each entry adds park, garage
 * and berth details, the license, an arrival time string and an int enableCharge. Its one derived
 * value, getCount, turns the arrival string into elapsed seconds through Tools.dateToStamp and is
 * recomputed on every call.
 */
package com.galridor.model;

import com.galridor.utils.Tools;

import java.text.ParseException;
import java.util.List;

public class GetCarModel {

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

    private String park;
    private String address;
    private String garage;
    private String garageNum;
    private String berthId;
    private String berthNo;
    private String license;
    /**
     * Must be in a form that Tools.dateToStamp can parse, or getCount yields 0.
     */
    private String arriveTime;
    /**
     * Stored as a plain int; nothing in this class interprets it.
     */
    private int enableCharge;

    public String getPark() {
      return park;
    }

    public void setPark(String park) {
      this.park = park;
    }

    public String getAddress() {
      return address;
    }

    public void setAddress(String address) {
      this.address = address;
    }

    public String getGarage() {
      return garage;
    }

    public void setGarage(String garage) {
      this.garage = garage;
    }

    public String getGarageNum() {
      return garageNum;
    }

    public void setGarageNum(String garageNum) {
      this.garageNum = garageNum;
    }

    public String getBerthId() {
      return berthId;
    }

    public void setBerthId(String berthId) {
      this.berthId = berthId;
    }

    public String getBerthNo() {
      return berthNo;
    }

    public void setBerthNo(String berthNo) {
      this.berthNo = berthNo;
    }

    public String getLicense() {
      return license;
    }

    public void setLicense(String license) {
      this.license = license;
    }

    public String getArriveTime() {
      return arriveTime;
    }

    public void setArriveTime(String arriveTime) {
      this.arriveTime = arriveTime;
    }

    public int getEnableCharge() {
      return enableCharge;
    }

    public void setEnableCharge(int enableCharge) {
      this.enableCharge = enableCharge;
    }

    // Seconds since arriveTime
    public long getCount() {
      try {
        // Subtracts the parsed stamp from the clock in epoch milliseconds and divides by 1000 with
        // truncation: an arrival 90 500 ms ago gives 90, and an arrival in the future gives a
        // negative count.
        return (System.currentTimeMillis() - Tools.dateToStamp(arriveTime)) / 1000;
      } catch (ParseException e) {
        // A parse failure returns 0, which is indistinguishable from a car that has just arrived.
        return 0;
      }
    }
  }
}
