/*
 * Serializable holder for a list result: an envelope of currentTime, msg, pageCount, ret and
 * total, plus a data list of nested DataBean records with address, count, coordinate and
 * descriptive fields. Every member is a getter or setter that returns or overwrites one field
 * unchanged, so nothing is computed or validated here. Because total is a separate int, nothing
 * ties it to the actual size of data: a list of 3 entries with a total of 40 is stored as given.
 */
package com.galridor.model;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so the derived one changes whenever the fields change, and
 * earlier serialized instances then fail to load.
 */
public class NearbyModel implements Serializable{

  private String currentTime;
  private String msg;
  /**
   * Typed as Object, so it accepts any value; getPageCount returns it untyped, callers must cast
   * it, and it must be Serializable or null for serialization to succeed.
   */
  private Object pageCount;
  private int ret;
  /**
   * Independent of data.size(); an unset total reads 0 even when data holds entries.
   */
  private int total;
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

  public Object getPageCount() {
    return pageCount;
  }

  public void setPageCount(Object pageCount) {
    this.pageCount = pageCount;
  }

  public int getRet() {
    return ret;
  }

  public void setRet(int ret) {
    this.ret = ret;
  }

  public int getTotal() {
    return total;
  }

  public void setTotal(int total) {
    this.total = total;
  }

  /**
   * Returns the stored reference itself, not a copy; it is null until setData runs.
   */
  public List<DataBean> getData() {
    return data;
  }

  /**
   * Keeps the caller's list, including null, so later changes to that list show through getData.
   */
  public void setData(List<DataBean> data) {
    this.data = data;
  }

  /**
   * Must stay Serializable because the elements of data are serialized with the outer object;
   * being a static nested class, it also needs no NearbyModel instance to be created.
   */
  public static class DataBean implements Serializable{

    private String address;
    private int bookCount;
    private String city;
    private int eleCount;
    private int enableResered;
    private String feeDec;
    private int garageCount;
    /**
     * garageTotalSpace and garagefreeSpace are separate ints with no check between them, so the
     * free value can exceed the total if it is set that way.
     */
    private int garageTotalSpace;
    private int garagefreeSpace;
    /**
     * The coordinates are doubles that read 0.0 until set.
     */
    private double latitude;
    private double longitude;
    private int maxBookTime;
    private String owerName;
    private String owerNo;
    private String parkName;
    private String parkNum;
    private String parkPic;
    private String province;
    private String reRuleName;
    private String reRuleNo;
    private int resourceVer;
    /**
     * status is a bare int, and no accepted range is enforced here.
     */
    private int status;
    private int totalSeat;

    public String getAddress() {
      return address;
    }

    public void setAddress(String address) {
      this.address = address;
    }

    public int getBookCount() {
      return bookCount;
    }

    public void setBookCount(int bookCount) {
      this.bookCount = bookCount;
    }

    public String getCity() {
      return city;
    }

    public void setCity(String city) {
      this.city = city;
    }

    public int getEleCount() {
      return eleCount;
    }

    public void setEleCount(int eleCount) {
      this.eleCount = eleCount;
    }

    public int getEnableResered() {
      return enableResered;
    }

    public void setEnableResered(int enableResered) {
      this.enableResered = enableResered;
    }

    public String getFeeDec() {
      return feeDec;
    }

    public void setFeeDec(String feeDec) {
      this.feeDec = feeDec;
    }

    public int getGarageCount() {
      return garageCount;
    }

    public void setGarageCount(int garageCount) {
      this.garageCount = garageCount;
    }

    public int getGarageTotalSpace() {
      return garageTotalSpace;
    }

    public void setGarageTotalSpace(int garageTotalSpace) {
      this.garageTotalSpace = garageTotalSpace;
    }

    public int getGaragefreeSpace() {
      return garagefreeSpace;
    }

    public void setGaragefreeSpace(int garagefreeSpace) {
      this.garagefreeSpace = garagefreeSpace;
    }

    public double getLatitude() {
      return latitude;
    }

    public void setLatitude(double latitude) {
      this.latitude = latitude;
    }

    public double getLongitude() {
      return longitude;
    }

    public void setLongitude(double longitude) {
      this.longitude = longitude;
    }

    public int getMaxBookTime() {
      return maxBookTime;
    }

    public void setMaxBookTime(int maxBookTime) {
      this.maxBookTime = maxBookTime;
    }

    public String getOwerName() {
      return owerName;
    }

    public void setOwerName(String owerName) {
      this.owerName = owerName;
    }

    public String getOwerNo() {
      return owerNo;
    }

    public void setOwerNo(String owerNo) {
      this.owerNo = owerNo;
    }

    public String getParkName() {
      return parkName;
    }

    public void setParkName(String parkName) {
      this.parkName = parkName;
    }

    public String getParkNum() {
      return parkNum;
    }

    public void setParkNum(String parkNum) {
      this.parkNum = parkNum;
    }

    public String getParkPic() {
      return parkPic;
    }

    public void setParkPic(String parkPic) {
      this.parkPic = parkPic;
    }

    public String getProvince() {
      return province;
    }

    public void setProvince(String province) {
      this.province = province;
    }

    public String getReRuleName() {
      return reRuleName;
    }

    public void setReRuleName(String reRuleName) {
      this.reRuleName = reRuleName;
    }

    public String getReRuleNo() {
      return reRuleNo;
    }

    public void setReRuleNo(String reRuleNo) {
      this.reRuleNo = reRuleNo;
    }

    public int getResourceVer() {
      return resourceVer;
    }

    public void setResourceVer(int resourceVer) {
      this.resourceVer = resourceVer;
    }

    public int getStatus() {
      return status;
    }

    public void setStatus(int status) {
      this.status = status;
    }

    public int getTotalSeat() {
      return totalSeat;
    }

    public void setTotalSeat(int totalSeat) {
      this.totalSeat = totalSeat;
    }
  }

}
