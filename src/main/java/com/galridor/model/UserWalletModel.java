/*
 * Plain data holder for the wallet: under the ret/currentTime/msg envelope sits one DataBean with
 * an int balance and a list of coupons typed as UserCouponModel.DataBean. Coupon entries therefore
 * share one shape across both models, and a change to that class changes this one too.
 */
package com.galridor.model;

import java.util.List;

public class UserWalletModel {

  private String currentTime;
  private String msg;
  private int ret;
  private DataBean data;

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

  public DataBean getData() {
    return data;
  }

  public void setData(DataBean data) {
    this.data = data;
  }

  public static class DataBean {

    private int balance;
    private List<UserCouponModel.DataBean> userCoupons;

    public int getBalance() {
      return balance;
    }

    public void setBalance(int balance) {
      this.balance = balance;
    }

    public List<UserCouponModel.DataBean> getUserCoupons() {
      return userCoupons;
    }

    public void setUserCoupons(List<UserCouponModel.DataBean> userCoupons) {
      this.userCoupons = userCoupons;
    }
  }
}
