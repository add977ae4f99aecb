/*
 * Holds a list result as plain mutable state: an envelope of currentTime, msg and ret, plus a data
 * list of nested DataBean records with many numeric, text and coordinate fields. No method
 * computes anything: every getter returns its field as stored and every setter overwrites it. Both
 * the outer class and DataBean implement Serializable, so an instance and its list can go through
 * Java serialization as one object graph. Unset primitives read as 0 and unset references read as
 * null.
 */
package com.galridor.model;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape; adding, removing or
 * retyping a field changes it, and earlier serialized instances then fail to deserialize with
 * InvalidClassException.
 */
public class ChooseAreaListModel implements Serializable{

  private String currentTime;
  private String msg;
  /**
   * Primitive int, so a value that was never set reads as 0 and cannot be told apart from an
   * explicit 0.
   */
  private int ret;
  /**
   * Null until setData is called; getData hands back this same list reference, so changes made
   * through it are visible in this object.
   */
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

  public List<DataBean> getData() {
    return data;
  }

  /**
   * Stores the given reference directly, including null, so later edits to the caller's list show
   * through getData.
   */
  public void setData(List<DataBean> data) {
    this.data = data;
  }

  /**
   * Static nested class, so instances need no enclosing ChooseAreaListModel. It must stay
   * Serializable because the outer data list is serialized together with its elements, and a
   * non-serializable element would throw NotSerializableException.
   */
  public static class DataBean implements Serializable {

    private int bookCount;
    private int charger;
    private int countPerLavel;
    private String did;
    private int empty;
    private int enableBook;
    private int errCode;
    private String firmName;
    private String firmNo;
    private int flootCount;
    private String garageClass;
    private String garageName;
    private String garageNum;
    private int innerNo;
    /**
     * latitude and longitude are doubles, and both read 0.0 when never set.
     */
    private double latitude;
    private double longitude;
    private int operatordistance;
    private String owerName;
    private String owerNo;
    private int parkCountPerFloor;
    private String parkName;
    private String parkNo;
    private String plcIp;
    private int plcPort;
    /**
     * Declared as Object, so any value can be stored; serialization succeeds only if the runtime
     * value is itself Serializable or null.
     */
    private Object plcType;
    private int resourceVer;
    private int runSeat;
    private int runStatus;
    private int total;
    /**
     * Wildcard list: through this type, elements can be read only as Object and nothing but null
     * can be added. As with plcType, its runtime contents must be Serializable for the enclosing
     * object to serialize.
     */
    private List<?> berthInfoDTOList;

    public int getBookCount() {
      return bookCount;
    }

    public void setBookCount(int bookCount) {
      this.bookCount = bookCount;
    }

    public int getCharger() {
      return charger;
    }

    public void setCharger(int charger) {
      this.charger = charger;
    }

    public int getCountPerLavel() {
      return countPerLavel;
    }

    public void setCountPerLavel(int countPerLavel) {
      this.countPerLavel = countPerLavel;
    }

    public String getDid() {
      return did;
    }

    public void setDid(String did) {
      this.did = did;
    }

    public int getEmpty() {
      return empty;
    }

    public void setEmpty(int empty) {
      this.empty = empty;
    }

    public int getEnableBook() {
      return enableBook;
    }

    public void setEnableBook(int enableBook) {
      this.enableBook = enableBook;
    }

    public int getErrCode() {
      return errCode;
    }

    public void setErrCode(int errCode) {
      this.errCode = errCode;
    }

    public String getFirmName() {
      return firmName;
    }

    public void setFirmName(String firmName) {
      this.firmName = firmName;
    }

    public String getFirmNo() {
      return firmNo;
    }

    public void setFirmNo(String firmNo) {
      this.firmNo = firmNo;
    }

    public int getFlootCount() {
      return flootCount;
    }

    public void setFlootCount(int flootCount) {
      this.flootCount = flootCount;
    }

    public String getGarageClass() {
      return garageClass;
    }

    public void setGarageClass(String garageClass) {
      this.garageClass = garageClass;
    }

    public String getGarageName() {
      return garageName;
    }

    public void setGarageName(String garageName) {
      this.garageName = garageName;
    }

    public String getGarageNum() {
      return garageNum;
    }

    public void setGarageNum(String garageNum) {
      this.garageNum = garageNum;
    }

    public int getInnerNo() {
      return innerNo;
    }

    public void setInnerNo(int innerNo) {
      this.innerNo = innerNo;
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

    public int getOperatordistance() {
      return operatordistance;
    }

    public void setOperatordistance(int operatordistance) {
      this.operatordistance = operatordistance;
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

    public int getParkCountPerFloor() {
      return parkCountPerFloor;
    }

    public void setParkCountPerFloor(int parkCountPerFloor) {
      this.parkCountPerFloor = parkCountPerFloor;
    }

    public String getParkName() {
      return parkName;
    }

    public void setParkName(String parkName) {
      this.parkName = parkName;
    }

    public String getParkNo() {
      return parkNo;
    }

    public void setParkNo(String parkNo) {
      this.parkNo = parkNo;
    }

    public String getPlcIp() {
      return plcIp;
    }

    public void setPlcIp(String plcIp) {
      this.plcIp = plcIp;
    }

    public int getPlcPort() {
      return plcPort;
    }

    public void setPlcPort(int plcPort) {
      this.plcPort = plcPort;
    }

    public Object getPlcType() {
      return plcType;
    }

    public void setPlcType(Object plcType) {
      this.plcType = plcType;
    }

    public int getResourceVer() {
      return resourceVer;
    }

    public void setResourceVer(int resourceVer) {
      this.resourceVer = resourceVer;
    }

    public int getRunSeat() {
      return runSeat;
    }

    public void setRunSeat(int runSeat) {
      this.runSeat = runSeat;
    }

    public int getRunStatus() {
      return runStatus;
    }

    public void setRunStatus(int runStatus) {
      this.runStatus = runStatus;
    }

    public int getTotal() {
      return total;
    }

    public void setTotal(int total) {
      this.total = total;
    }

    /**
     * Returns the stored reference, possibly null, rather than a copy.
     */
    public List<?> getBerthInfoDTOList() {
      return berthInfoDTOList;
    }

    public void setBerthInfoDTOList(List<?> berthInfoDTOList) {
      this.berthInfoDTOList = berthInfoDTOList;
    }
  }

}
