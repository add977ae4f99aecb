/*
 * Data holder for a coupon list reply under an int status and a msg string. Each coupon has an id,
 * a double amount, an image string and a long endTime.
 */
package com.galridor.model;

import java.util.List;

public class CouponModel {

  private int status;
  private String msg;
  private List<CouponData> data;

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

  public List<CouponData> getData() {
    return data;
  }

  public void setData(List<CouponData> data) {
    this.data = data;
  }

  public static class CouponData {

    private String id;
    /**
     * A double here, whereas MoreCouponModel keeps its coupon value as an int named money.
     */
    private double amount;
    private String couponimg;
    /**
     * A long here, whereas MoreCouponModel keeps endTime as a string, so the two cannot be
     * compared without conversion.
     */
    private long endTime;

    public String getId() {
      return id;
    }

    public void setId(String id) {
      this.id = id;
    }

    public double getAmount() {
      return amount;
    }

    public void setAmount(double amount) {
      this.amount = amount;
    }

    public String getCouponimg() {
      return couponimg;
    }

    public void setCouponimg(String couponimg) {
      this.couponimg = couponimg;
    }

    public long getEndTime() {
      return endTime;
    }

    public void setEndTime(long endTime) {
      this.endTime = endTime;
    }
  }
}
