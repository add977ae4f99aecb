/*
 * Plain data holder for a user's coupons under the ret/currentTime/msg envelope. Each DataBean has
 * a coupon number and name, an int type, a money string and a start/end time pair. UserWalletModel
 * reuses this same DataBean type for its coupon list.
 */
package com.galridor.model;

import java.util.List;

public class UserCouponModel {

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

    private String couponNum;
    private String couponName;
    private int type;
    /**
     * money is a String, not a number, so callers must parse it before any arithmetic; an empty or
     * non-numeric value is stored unchanged.
     */
    private String money;
    private String startTime;
    private String endTime;

    public String getCouponNum() {
      return couponNum;
    }

    public void setCouponNum(String couponNum) {
      this.couponNum = couponNum;
    }

    public String getCouponName() {
      return couponName;
    }

    public void setCouponName(String couponName) {
      this.couponName = couponName;
    }

    public int getType() {
      return type;
    }

    public void setType(int type) {
      this.type = type;
    }

    public String getMoney() {
      return money;
    }

    public void setMoney(String money) {
      this.money = money;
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
