/*
 * Plain data holder for a three-level summary: the envelope's single SubleaseData holds a total
 * count, a total balance and a list of TotalListItem. Each item groups rentals by
 * rentMonth/rentDay with its own count, its money and a list of RentList rows. Each row is a car
 * plate, an in/out time pair and a fee. Totals are stored as given and are never recomputed from
 * the nested lists.
 */
package com.galridor.model;

import java.util.List;

public class SubleaseModel {

  private int status;
  private String msg;
  private SubleaseData data;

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

  public SubleaseData getData() {
    return data;
  }

  public void setData(SubleaseData data) {
    this.data = data;
  }

  public static class SubleaseData {

    /**
     * totalCount and totalBalance are independent of totalList: two items with money 3.5 and 4.0
     * still report whatever totalBalance was set, not 7.5.
     */
    private int totalCount;
    private double totalBalance;
    private List<TotalListItem> totalList;

    public int getTotalCount() {
      return totalCount;
    }

    public void setTotalCount(int totalCount) {
      this.totalCount = totalCount;
    }

    public double getTotalBalance() {
      return totalBalance;
    }

    public void setTotalBalance(double totalBalance) {
      this.totalBalance = totalBalance;
    }

    public List<TotalListItem> getTotalList() {
      return totalList;
    }

    public void setTotalList(List<TotalListItem> totalList) {
      this.totalList = totalList;
    }
  }

  public static class TotalListItem {

    private String rentMonth;
    private String rentDay;
    private int rentCount;
    private double money;
    private List<RentList> rentList;

    public String getRentMonth() {
      return rentMonth;
    }

    public void setRentMonth(String rentMonth) {
      this.rentMonth = rentMonth;
    }

    public String getRentDay() {
      return rentDay;
    }

    public void setRentDay(String rentDay) {
      this.rentDay = rentDay;
    }

    public int getRentCount() {
      return rentCount;
    }

    public void setRentCount(int rentCount) {
      this.rentCount = rentCount;
    }

    public double getMoney() {
      return money;
    }

    public void setMoney(double money) {
      this.money = money;
    }

    public List<RentList> getRentList() {
      return rentList;
    }

    public void setRentList(List<RentList> rentList) {
      this.rentList = rentList;
    }
  }

  public static class RentList {

    private String carPlate;
    /**
     * inTime and outTime are raw longs; a duration is outTime - inTime in their shared unit, and
     * nothing checks that outTime >= inTime.
     */
    private long inTime;
    private long outTime;
    private double parkFee;

    public String getCarPlate() {
      return carPlate;
    }

    public void setCarPlate(String carPlate) {
      this.carPlate = carPlate;
    }

    public long getInTime() {
      return inTime;
    }

    public void setInTime(long inTime) {
      this.inTime = inTime;
    }

    public long getOutTime() {
      return outTime;
    }

    public void setOutTime(long outTime) {
      this.outTime = outTime;
    }

    public double getParkFee() {
      return parkFee;
    }

    public void setParkFee(double parkFee) {
      this.parkFee = parkFee;
    }
  }
}
