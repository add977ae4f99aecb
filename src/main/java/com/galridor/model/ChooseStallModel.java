/*
 * Plain mutable holder for currentTime, msg and ret, plus a list of nested DataBean records with
 * berth identifiers and integer status fields. Each field is read and written only through a
 * getter and setter pair, with no logic. The fields match ChooseStallListModel one for one, but
 * neither class here implements Serializable, so passing an instance to ObjectOutputStream throws
 * NotSerializableException.
 */
package com.galridor.model;

import java.util.List;

public class ChooseStallModel {

  private String currentTime;
  private String msg;
  /**
   * ret is an int, so an absent value and 0 look the same.
   */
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
   * Hands back the same list reference that setData stored, or null if setData never ran.
   */
  public List<DataBean> getData() {
    return data;
  }

  public void setData(List<DataBean> data) {
    this.data = data;
  }

  /**
   * Static nested class, created without an enclosing instance; its int fields read 0 and its
   * String fields read null until their setters run.
   */
  public static class DataBean {

    private String berthId;
    private int charger;
    private int floot;
    private String garageName;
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
