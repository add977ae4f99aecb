/*
 * Holds a list result as currentTime, msg and ret, plus a list of nested DataBean records with
 * location, charger, electrical and start-time fields. Almost every member is a plain getter or
 * setter. The one derived value is DataBean.getCount, which parses startTime through
 * Tools.dateToStamp, subtracts it from the current clock and logs the result. Neither class
 * implements Serializable.
 */
package com.galridor.model;

import android.util.Log;

import com.galridor.utils.Tools;

import java.text.ParseException;
import java.util.List;

public class StopChargeModel {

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
   * Returns the stored list reference, which is null until setData runs.
   */
  public List<DataBean> getData() {
    return data;
  }

  public void setData(List<DataBean> data) {
    this.data = data;
  }

  /**
   * Static nested class with no Serializable marker. Int fields such as chargeCost and voltage
   * read 0 until set, and startTime must hold text that dateToStamp can parse, or getCount returns
   * its fallback of 0.
   */
  public static class DataBean {

    private String address;
    private String berthId;
    private String berthNum;
    private int chargeCost;
    private int chargeEnergy;
    private String chargerNum;
    private int current;
    private String garageName;
    private String parkName;
    private int power;
    /**
     * Kept as the raw string; getCount parses it again on every call, and the parsed value is
     * never cached.
     */
    private String startTime;
    private String user;
    private String vehicle;
    private int voltage;

    // Seconds elapsed since startTime
    public long getCount() {
      // Both values start at 0, so the method still has a result to return when the try block
      // throws.
      long starttime = 0;
      long recLen = 0;
      try {
        // The parsed stamp and the clock are both reduced by truncating division by 1000. If
        // dateToStamp yields 5,900 and the clock reads 9,100 ms, they become 5 and 9, so the
        // result is 4 even though 3,200 units separate them.
        starttime = Tools.dateToStamp(this.startTime) / 1000;
        long nowTime = System.currentTimeMillis() / 1000;
        recLen = (int) nowTime - starttime;
      } catch (ParseException e) {
        // The ParseException is printed and swallowed, so callers see only the 0 result.
        e.printStackTrace();
      }
      // Logs every call at debug level under the tag msg, including the 0 returned after a parse
      // failure.
      Log.d("msg", "getCount: "+recLen);
      return recLen;
    }

    public String getAddress() {
      return address;
    }

    public void setAddress(String address) {
      this.address = address;
    }

    public String getBerthId() {
      return berthId;
    }

    public void setBerthId(String berthId) {
      this.berthId = berthId;
    }

    public String getBerthNum() {
      return berthNum;
    }

    public void setBerthNum(String berthNum) {
      this.berthNum = berthNum;
    }

    public int getChargeCost() {
      return chargeCost;
    }

    public void setChargeCost(int chargeCost) {
      this.chargeCost = chargeCost;
    }

    public int getChargeEnergy() {
      return chargeEnergy;
    }

    public void setChargeEnergy(int chargeEnergy) {
      this.chargeEnergy = chargeEnergy;
    }

    public String getChargerNum() {
      return chargerNum;
    }

    public void setChargerNum(String chargerNum) {
      this.chargerNum = chargerNum;
    }

    public int getCurrent() {
      return current;
    }

    public void setCurrent(int current) {
      this.current = current;
    }

    public String getGarageName() {
      return garageName;
    }

    public void setGarageName(String garageName) {
      this.garageName = garageName;
    }

    public String getParkName() {
      return parkName;
    }

    public void setParkName(String parkName) {
      this.parkName = parkName;
    }

    public int getPower() {
      return power;
    }

    public void setPower(int power) {
      this.power = power;
    }

    public String getStartTime() {
      return startTime;
    }

    public void setStartTime(String startTime) {
      this.startTime = startTime;
    }

    public String getUser() {
      return user;
    }

    public void setUser(String user) {
      this.user = user;
    }

    public String getVehicle() {
      return vehicle;
    }

    public void setVehicle(String vehicle) {
      this.vehicle = vehicle;
    }

    public int getVoltage() {
      return voltage;
    }

    public void setVoltage(int voltage) {
      this.voltage = voltage;
    }
  }
}
