/*
 * Data holder for one garage layout: a background image string, its width and height, and a list
 * of space points, each a berthNo string with an x,y position, all under ret, msg and currentTime.
 * It shares the garageNum field name with the area model's garage points and only stores values.
 */
package com.galridor.model;

import java.util.List;

public class ChooseStallSimulationModel {

  private String currentTime;
  private String msg;
  private int ret;
  private DataBean data;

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

  public DataBean getData() {
    return data;
  }

  public void setData(DataBean data) {
    this.data = data;
  }

  public static class DataBean {

    private String garageNum;
    /**
     * Spelled garagebg with a lower-case b, unlike garageBgWidth and garageBgHeight; its getter
     * and setter use the same spelling.
     */
    private String garagebg;
    /**
     * Width and height default to 0 when never set, so any scale computed from them must guard
     * against zero.
     */
    private int garageBgWidth;
    private int garageBgHeight;
    private List<SpacePointsBean> spacePoints;

    public String getGarageNum() {
      return garageNum;
    }

    public void setGarageNum(String garageNum) {
      this.garageNum = garageNum;
    }

    public String getGaragebg() {
      return garagebg;
    }

    public void setGaragebg(String garagebg) {
      this.garagebg = garagebg;
    }

    public int getGarageBgWidth() {
      return garageBgWidth;
    }

    public void setGarageBgWidth(int garageBgWidth) {
      this.garageBgWidth = garageBgWidth;
    }

    public int getGarageBgHeight() {
      return garageBgHeight;
    }

    public void setGarageBgHeight(int garageBgHeight) {
      this.garageBgHeight = garageBgHeight;
    }

    public List<SpacePointsBean> getSpacePoints() {
      return spacePoints;
    }

    public void setSpacePoints(List<SpacePointsBean> spacePoints) {
      this.spacePoints = spacePoints;
    }
  }

  /**
   * A static nested class of the outer model, so it is referenced as
   * ChooseStallSimulationModel.SpacePointsBean and needs no outer instance.
   */
  public static class SpacePointsBean {

    private String berthNo;
    /**
     * Coordinates default to 0 when absent, which looks the same as a real point at the origin.
     */
    private int pointX;
    private int pointY;

    public String getBerthNo() {
      return berthNo;
    }

    public void setBerthNo(String berthNo) {
      this.berthNo = berthNo;
    }

    public int getPointX() {
      return pointX;
    }

    public void setPointX(int pointX) {
      this.pointX = pointX;
    }

    public int getPointY() {
      return pointY;
    }

    public void setPointY(int pointY) {
      this.pointY = pointY;
    }
  }
}
