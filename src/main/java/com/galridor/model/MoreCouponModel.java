/*
 * Data holder for available coupons under ret, msg and currentTime. Each entry has couponId,
 * couponName and couponDec strings, int money and remain, and start and end times kept as strings.
 */
package com.galridor.model;

import java.util.List;

public class MoreCouponModel {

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

    private String couponId;
    private String couponName;
    private String couponDec;
    /**
     * An int, unlike the double amount in CouponModel, so fractional values cannot be held here.
     */
    private int money;
    /**
     * Stored as given; nothing here decrements it or checks it against zero.
     */
    private int remain;
    /**
     * Start and end are raw strings, and this class does no parsing, so any ordering or expiry
     * check must convert them first.
     */
    private String startTime;
    private String endTime;

    public String getCouponId() {
      return couponId;
    }

    public void setCouponId(String couponId) {
      this.couponId = couponId;
    }

    public String getCouponName() {
      return couponName;
    }

    public void setCouponName(String couponName) {
      this.couponName = couponName;
    }

    public String getCouponDec() {
      return couponDec;
    }

    public void setCouponDec(String couponDec) {
      this.couponDec = couponDec;
    }

    public int getMoney() {
      return money;
    }

    public void setMoney(int money) {
      this.money = money;
    }

    public int getRemain() {
      return remain;
    }

    public void setRemain(int remain) {
      this.remain = remain;
    }

    public String getStartTime() {
      return startTime;
    }

    public void setStartTime(String startTime) {
      this.startTime = startTime;
    }

    public String getEndTime() {
      return endTime;
    }

    public void setEndTime(String endTime) {
      this.endTime = endTime;
    }
  }
}
