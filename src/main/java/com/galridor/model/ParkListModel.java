/*
 * Plain data holder for a list of car parks: an envelope of an integer status, a message and a
 * list of ParkData entries, each describing one park. Every member is a field-backed getter or
 * setter with no checks, so nothing is validated or converted. The list stays null until setData
 * is called, and every numeric field defaults to 0.
 */
package com.galridor.model;

import java.util.List;

public class ParkListModel {

  private int status;
  private String msg;
  private List<ParkData> data;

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

  public List<ParkData> getData() {
    return data;
  }

  public void setData(List<ParkData> data) {
    this.data = data;
  }

  /**
   * One park record: id, name, address and the comParkImg string, a free space count, price,
   * distance, a latitude/longitude pair and an int validDate, each stored exactly as set.
   */
  public static class ParkData {

    private String id;
    private String parkName;
    private String address;
    private String comParkImg;
    private int freeSpace;
    private double price;
    private double distance;
    /**
     * parkLat and parkLon are separate doubles with no range check; a record that was never filled
     * sits at 0.0, 0.0.
     */
    private double parkLat;
    private double parkLon;
    private int validDate;

    public String getId() {
      return id;
    }

    public void setId(String id) {
      this.id = id;
    }

    public String getParkName() {
      return parkName;
    }

    public void setParkName(String parkName) {
      this.parkName = parkName;
    }

    public String getAddress() {
      return address;
    }

    public void setAddress(String address) {
      this.address = address;
    }

    public String getComParkImg() {
      return comParkImg;
    }

    public void setComParkImg(String comParkImg) {
      this.comParkImg = comParkImg;
    }

    public int getFreeSpace() {
      return freeSpace;
    }

    public void setFreeSpace(int freeSpace) {
      this.freeSpace = freeSpace;
    }

    public double getPrice() {
      return price;
    }

    public void setPrice(double price) {
      this.price = price;
    }

    public double getDistance() {
      return distance;
    }

    public void setDistance(double distance) {
      this.distance = distance;
    }

    public double getParkLat() {
      return parkLat;
    }

    public void setParkLat(double parkLat) {
      this.parkLat = parkLat;
    }

    public double getParkLon() {
      return parkLon;
    }

    public void setParkLon(double parkLon) {
      this.parkLon = parkLon;
    }

    public int getValidDate() {
      return validDate;
    }

    public void setValidDate(int validDate) {
      this.validDate = validDate;
    }
  }
}
