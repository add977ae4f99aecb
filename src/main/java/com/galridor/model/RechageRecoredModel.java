/*
 * Plain data holder for a list of records under the status/msg envelope. Each RechargeRecoredList
 * has an int type, a double amount, a string time and its own int status, which is separate from
 * the envelope's status. Accessors use snake_case names that match the fields.
 */
package com.galridor.model;

import java.util.List;

public class RechageRecoredModel {

  private int status;
  private String msg;
  private List<RechargeRecoredList> data;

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

  public List<RechargeRecoredList> getData() {
    return data;
  }

  public void setData(List<RechargeRecoredList> data) {
    this.data = data;
  }

  public static class RechargeRecoredList {

    private int type;
    private double order_money;
    /**
     * order_time is kept as text; nothing here parses it into a date.
     */
    private String order_time;
    private int status;

    public int getStatus() {
      return status;
    }

    public int getType() {
      return type;
    }

    public void setType(int type) {
      this.type = type;
    }

    public double getOrder_money() {
      return order_money;
    }

    public void setOrder_money(double order_money) {
      this.order_money = order_money;
    }

    public String getOrder_time() {
      return order_time;
    }

    public void setOrder_time(String order_time) {
      this.order_time = order_time;
    }
  }
}
