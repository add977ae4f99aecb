/*
 * Data holder for the user's orders under an int status and msg. Each order has an id, an int
 * type, a park image and address, a long appointTime, a double appointMoney and the appointed
 * plate.
 */
package com.galridor.model;

import java.io.Serializable;
import java.util.List;

public class MyOrderModel {

  private int status;
  private String msg;
  private List<MyOrderData> data;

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

  public List<MyOrderData> getData() {
    return data;
  }

  public void setData(List<MyOrderData> data) {
    this.data = data;
  }

  /**
   * Serializable, unlike the outer model, so a single order can be passed whole through Java
   * serialization; its fields are strings, ints, a long and a double.
   */
  public static class MyOrderData implements Serializable {

    private String orderId;
    /**
     * type is a plain int that defaults to 0; this class gives no meaning to its values.
     */
    private int type;
    private String parkImg;
    private String parkAddress;
    private long appointTime;
    /**
     * Held as a double, which cannot represent most decimal fractions exactly, so round or format
     * it before display.
     */
    private double appointMoney;
    private String appointCarPlate;

    public String getOrderId() {
      return orderId;
    }

    public void setOrderId(String orderId) {
      this.orderId = orderId;
    }

    public int getType() {
      return type;
    }

    public void setType(int type) {
      this.type = type;
    }

    public String getParkImg() {
      return parkImg;
    }

    public void setParkImg(String parkImg) {
      this.parkImg = parkImg;
    }

    public String getParkAddress() {
      return parkAddress;
    }

    public void setParkAddress(String parkAddress) {
      this.parkAddress = parkAddress;
    }

    public long getAppointTime() {
      return appointTime;
    }

    public void setAppointTime(long appointTime) {
      this.appointTime = appointTime;
    }

    public double getAppointMoney() {
      return appointMoney;
    }

    public void setAppointMoney(double appointMoney) {
      this.appointMoney = appointMoney;
    }

    public String getAppointCarPlate() {
      return appointCarPlate;
    }

    public void setAppointCarPlate(String appointCarPlate) {
      this.appointCarPlate = appointCarPlate;
    }
  }
}
