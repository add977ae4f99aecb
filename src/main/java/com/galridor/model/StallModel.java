/*
 * Plain data holder for a list of spaces under a status/msg envelope. Each ResultStall carries a
 * space id, an area, a number, an address, a rentPlate string and an int condition. Every member
 * is a plain getter or setter, so the list is kept by reference and is null until set.
 */
package com.galridor.model;

import java.util.List;

public class StallModel {

  private int status;
  private String msg;
  private List<ResultStall> data;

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

  public List<ResultStall> getData() {
    return data;
  }

  public void setData(List<ResultStall> data) {
    this.data = data;
  }

  public static class ResultStall {

    private String spaceId;
    private String parkArea;
    private String parkNo;
    private String address;
    private String rentPlate;
    /**
     * condition is a bare int code; this class defines no names for its values, so callers compare
     * raw numbers.
     */
    private int condition;

    public String getSpaceId() {
      return spaceId;
    }

    public void setSpaceId(String spaceId) {
      this.spaceId = spaceId;
    }

    public String getParkArea() {
      return parkArea;
    }

    public void setParkArea(String parkArea) {
      this.parkArea = parkArea;
    }

    public String getParkNo() {
      return parkNo;
    }

    public void setParkNo(String parkNo) {
      this.parkNo = parkNo;
    }

    public String getAddress() {
      return address;
    }

    public void setAddress(String address) {
      this.address = address;
    }

    public String getRentPlate() {
      return rentPlate;
    }

    public void setRentPlate(String rentPlate) {
      this.rentPlate = rentPlate;
    }

    public int getCondition() {
      return condition;
    }

    public void setCondition(int condition) {
      this.condition = condition;
    }
  }
}
