/*
 * Data holder for one park layout: a background image string with its width and height, plus a
 * list of garage points. Each point has a name, a number, empty and total counts, and an x,y
 * position, all under ret, msg and currentTime. The points and the background size are stored side
 * by side; nothing here scales or checks them.
 */
package com.galridor.model;

import java.util.List;

public class ChooseAreaSimulationModel {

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

    /**
     * parkNum is a string, so leading zeros or letters are kept exactly as given.
     */
    private String parkNum;
    /**
     * version is a plain int that this class never compares or checks.
     */
    private int version;
    private String parkBg;
    /**
     * Both dimensions default to 0 when never set, so any ratio built from them must guard against
     * dividing by zero.
     */
    private int parkBgWidth;
    private int parkBgHeight;
    private List<GaragePointsBean> garagePoints;

    public String getParkNum() {
      return parkNum;
    }

    public void setParkNum(String parkNum) {
      this.parkNum = parkNum;
    }

    public int getVersion() {
      return version;
    }

    public void setVersion(int version) {
      this.version = version;
    }

    public String getParkBg() {
      return parkBg;
    }

    public void setParkBg(String parkBg) {
      this.parkBg = parkBg;
    }

    public int getParkBgWidth() {
      return parkBgWidth;
    }

    public void setParkBgWidth(int parkBgWidth) {
      this.parkBgWidth = parkBgWidth;
    }

    public int getParkBgHeight() {
      return parkBgHeight;
    }

    public void setParkBgHeight(int parkBgHeight) {
      this.parkBgHeight = parkBgHeight;
    }

    public List<GaragePointsBean> getGaragePoints() {
      return garagePoints;
    }

    public void setGaragePoints(List<GaragePointsBean> garagePoints) {
      this.garagePoints = garagePoints;
    }
  }

  /**
   * Declared at the outer level rather than inside DataBean, so code refers to it as
   * ChooseAreaSimulationModel.GaragePointsBean.
   */
  public static class GaragePointsBean {

    private String garageNum;
    private String garageName;
    /**
     * empty and total are stored independently, and this class does not check one against the
     * other.
     */
    private int empty;
    private int total;
    /**
     * Both coordinates default to 0 when unset, which is also a real position, so a missing point
     * cannot be told apart from one at the origin.
     */
    private int pointX;
    private int pointY;

    public String getGarageNum() {
      return garageNum;
    }

    public void setGarageNum(String garageNum) {
      this.garageNum = garageNum;
    }

    public String getGarageName() {
      return garageName;
    }

    public void setGarageName(String garageName) {
      this.garageName = garageName;
    }

    public int getEmpty() {
      return empty;
    }

    public void setEmpty(int empty) {
      this.empty = empty;
    }

    public int getTotal() {
      return total;
    }

    public void setTotal(int total) {
      this.total = total;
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
