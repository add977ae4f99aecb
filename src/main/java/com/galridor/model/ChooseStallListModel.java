/*
 * Serializable envelope of currentTime, msg and ret, plus a list of nested DataBean records with
 * berth and status fields. Those fields are only read and written through getter and setter pairs,
 * and nothing is derived. It declares the same fields as ChooseStallModel, but here both the outer
 * class and DataBean implement Serializable, so instances can be written with Java serialization.
 */
package com.galridor.model;

import java.io.Serializable;
import java.util.List;

public class ChooseStallListModel implements Serializable{

  private String currentTime;
  private String msg;
  private int ret;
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

  public int getRet() {
    return ret;
  }

  public void setRet(int ret) {
    this.ret = ret;
  }

  /**
   * Returns the stored list itself, which is null until setData runs.
   */
  public List<DataBean> getData() {
    return data;
  }

  public void setData(List<DataBean> data) {
    this.data = data;
  }

  /**
   * Must remain Serializable, since serializing the outer object also serializes each element of
   * data.
   */
  public static class DataBean implements Serializable{

    private String berthId;
    private int charger;
    private int floot;
    private String garageName;
    /**
     * isBook, isPlace, occupancyStatus and reserved are plain ints with no range checks; any of
     * them reads 0 if never set.
     */
    private int isBook;
    private int isPlace;
    private int occupancyStatus;
    private int reserved;
    private int site;
    private int space;

    public String getBerthId() {
      return berthId;
    }

    public void setBerthId(String berthId) {
      this.berthId = berthId;
    }

    public int getCharger() {
      return charger;
    }

    public void setCharger(int charger) {
      this.charger = charger;
    }

    public int getFloot() {
      return floot;
    }

    public void setFloot(int floot) {
      this.floot = floot;
    }

    public String getGarageName() {
      return garageName;
    }

    public void setGarageName(String garageName) {
      this.garageName = garageName;
    }

    public int getIsBook() {
      return isBook;
    }

    public void setIsBook(int isBook) {
      this.isBook = isBook;
    }

    public int getIsPlace() {
      return isPlace;
    }

    public void setIsPlace(int isPlace) {
      this.isPlace = isPlace;
    }

    public int getOccupancyStatus() {
      return occupancyStatus;
    }

    public void setOccupancyStatus(int occupancyStatus) {
      this.occupancyStatus = occupancyStatus;
    }

    public int getReserved() {
      return reserved;
    }

    public void setReserved(int reserved) {
      this.reserved = reserved;
    }

    public int getSite() {
      return site;
    }

    public void setSite(int site) {
      this.site = site;
    }

    public int getSpace() {
      return space;
    }

    public void setSpace(int space) {
      this.space = space;
    }
  }
}
