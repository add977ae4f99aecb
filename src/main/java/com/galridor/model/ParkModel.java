/*
 * Plain data holder for a three-level nesting: the envelope's data list holds ParkArea entries,
 * each with a list of strings (set) and a list of ParkFloor entries; each ParkFloor lists
 * parkStallType records carrying a space id, a number and an int type. Every member is a bare
 * getter or setter, so each list is stored and returned as given and is null until set.
 */
package com.galridor.model;

import java.util.List;

public class ParkModel {

  private int status;
  private String msg;
  private List<ParkArea> data;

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

  public List<ParkArea> getData() {
    return data;
  }

  public void setData(List<ParkArea> data) {
    this.data = data;
  }

  public static class ParkArea {

    private List<String> set;
    private List<ParkFloor> list;

    public List<String> getSet() {
      return set;
    }

    public void setSet(List<String> set) {
      this.set = set;
    }

    public List<ParkFloor> getList() {
      return list;
    }

    public void setList(List<ParkFloor> list) {
      this.list = list;
    }
  }

  public static class ParkFloor {

    /**
     * To reach one record, walk getData(), then getList(), then getInfo(); any of these levels may
     * be null.
     */
    private List<parkStallType> info;

    public List<parkStallType> getInfo() {
      return info;
    }

    public void setInfo(List<parkStallType> info) {
      this.info = info;
    }
  }

  public static class parkStallType {

    private String parkSpaceId;
    private String parkNo;
    private int type;

    public String getParkSpaceId() {
      return parkSpaceId;
    }

    public void setParkSpaceId(String parkSpaceId) {
      this.parkSpaceId = parkSpaceId;
    }

    public String getParkNo() {
      return parkNo;
    }

    public void setParkNo(String parkNo) {
      this.parkNo = parkNo;
    }

    public int getType() {
      return type;
    }

    public void setType(int type) {
      this.type = type;
    }
  }
}
