/*
 * Data holder for the user's parked stalls under an int status and msg. Each entry has ids for the
 * record, park, appointment order and in/out record, the area, number and address strings, the
 * plate in inCarPlate and a long inTime.
 */
package com.galridor.model;

import java.io.Serializable;
import java.util.List;

public class MyCarStallModel {

  private int status;
  private String msg;
  /**
   * Null until setData runs, so a reply without entries must be checked before iterating.
   */
  private List<MyCarStallData> data;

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

  public List<MyCarStallData> getData() {
    return data;
  }

  public void setData(List<MyCarStallData> data) {
    this.data = data;
  }

  /**
   * Implements Serializable, unlike the outer model, so an entry can be written with Java
   * serialization, for example as an Intent extra. All its fields are strings or a long, which
   * serialize without extra work.
   */
  public static class MyCarStallData implements Serializable {

    private String id;
    private String parkId;
    private String parkArea;
    private String parkNo;
    private String address;
    private String inCarPlate;
    /**
     * A long, unlike the string arriveTime in GetCarModel; no conversion is done here.
     */
    private long inTime;
    private String appointOrderId;
    private String parkInOutId;

    public String getId() {
      return id;
    }

    public void setId(String id) {
      this.id = id;
    }

    public String getParkId() {
      return parkId;
    }

    public void setParkId(String parkId) {
      this.parkId = parkId;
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

    public String getInCarPlate() {
      return inCarPlate;
    }

    public void setInCarPlate(String inCarPlate) {
      this.inCarPlate = inCarPlate;
    }

    public long getInTime() {
      return inTime;
    }

    public void setInTime(long inTime) {
      this.inTime = inTime;
    }

    public String getAppointOrderId() {
      return appointOrderId;
    }

    public void setAppointOrderId(String appointOrderId) {
      this.appointOrderId = appointOrderId;
    }

    public String getParkInOutId() {
      return parkInOutId;
    }

    public void setParkInOutId(String parkInOutId) {
      this.parkInOutId = parkInOutId;
    }
  }
}
