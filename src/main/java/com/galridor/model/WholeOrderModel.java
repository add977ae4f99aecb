/*
 * Plain data holder for orders under a status/msg envelope. Each WholeOrderList has an order id, a
 * long orderTime, a park image string and address, a double rentMoney and a phone. Accessors only.
 */
package com.galridor.model;

import java.io.Serializable;
import java.util.List;

public class WholeOrderModel {

  private int status;
  private String msg;
  private List<WholeOrderList> data;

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

  public List<WholeOrderList> getData() {
    return data;
  }

  public void setData(List<WholeOrderList> data) {
    this.data = data;
  }

  /**
   * WholeOrderList implements Serializable while the envelope does not, so a single order can be
   * serialized apart from the list. No serialVersionUID is declared, so changing the fields
   * changes the computed one, and older serialized forms no longer read back.
   */
  public static class WholeOrderList implements Serializable {

    private String orderId;
    private long orderTime;
    private String parkImg;
    private String parkAddress;
    private double rentMoney;
    private String phone;

    public String getOrderId() {
      return orderId;
    }

    public void setOrderId(String orderId) {
      this.orderId = orderId;
    }

    public long getOrderTime() {
      return orderTime;
    }

    public void setOrderTime(long orderTime) {
      this.orderTime = orderTime;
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

    public double getRentMoney() {
      return rentMoney;
    }

    public void setRentMoney(double rentMoney) {
      this.rentMoney = rentMoney;
    }

    public String getPhone() {
      return phone;
    }

    public void setPhone(String phone) {
      this.phone = phone;
    }
  }
}
