/*
 * Data holder for the user's cars under ret, msg and currentTime. Each entry has license and
 * carPlate strings, vehicle type and picture strings, and newEnergy and auditStatus ints.
 * ChooseCarAdapter shows one row per entry using license alone.
 */
package com.galridor.model;

import java.util.List;

public class MyCarModel {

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

  public List<DataBean> getData() {
    return data;
  }

  public void setData(List<DataBean> data) {
    this.data = data;
  }

  public static class DataBean {

    /**
     * license is the field ChooseCarAdapter displays; carPlate is stored separately, and this
     * class does not keep the two in step.
     */
    private String license;
    private String carPlate;
    private String vehicleType;
    private String vehiclePic;
    /**
     * newEnergy and auditStatus are plain ints that default to 0 when absent; no meaning is
     * attached to them here.
     */
    private int newEnergy;
    private int auditStatus;

    public String getLicense() {
      return license;
    }

    public void setLicense(String license) {
      this.license = license;
    }

    public String getCarPlate() {
      return carPlate;
    }

    public void setCarPlate(String carPlate) {
      this.carPlate = carPlate;
    }

    public String getVehicleType() {
      return vehicleType;
    }

    public void setVehicleType(String vehicleType) {
      this.vehicleType = vehicleType;
    }

    public String getVehiclePic() {
      return vehiclePic;
    }

    public void setVehiclePic(String vehiclePic) {
      this.vehiclePic = vehiclePic;
    }

    public int getNewEnergy() {
      return newEnergy;
    }

    public void setNewEnergy(int newEnergy) {
      this.newEnergy = newEnergy;
    }

    public int getAuditStatus() {
      return auditStatus;
    }

    public void setAuditStatus(int auditStatus) {
      this.auditStatus = auditStatus;
    }
  }
}
