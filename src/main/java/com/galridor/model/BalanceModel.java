/*
 * Holds a balance-consumption reply parsed from JSON: an int status, a message and a list of
 * BalanceList records. BalanceConsumptionFragment parses replies into this class, adds getData()
 * to its row list and uses the list size to decide whether another page may exist. Each
 * BalanceList carries one record's times as longs, plus a park name and a fee, so one entry is one
 * row of the list.
 */
package com.galridor.model;

import java.io.Serializable;
import java.util.List;

public class BalanceModel{
	public int status;
	public String msg;
	/**
	 * One page of records; the fragment compares its size with the page size to enable or disable
	 * loading more.
	 */
	public List<BalanceList> data;
	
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


	public List<BalanceList> getData() {
		return data;
	}


	public void setData(List<BalanceList> data) {
		this.data = data;
	}


	/**
	 * Serializable is needed because the fragment passes a single record to the detail screen
	 * through Intent.putExtra.
	 */
	public static class BalanceList implements Serializable {
		
		public long appointTime;
		public String parkName;
		public long inTime;
		public long parkFeeTime;
		public long inSpaceTime;
		public long outSpaceTime;
		public long outTime;
		public double parkFee;
		
		public long getAppointTime() {
			return appointTime;
		}
		public void setAppointTime(long appointTime) {
			this.appointTime = appointTime;
		}
		public String getParkName() {
			return parkName;
		}
		public void setParkName(String parkName) {
			this.parkName = parkName;
		}
		public long getInTime() {
			return inTime;
		}
		public void setInTime(long inTime) {
			this.inTime = inTime;
		}
		public long getParkFeeTime() {
			return parkFeeTime;
		}
		public void setParkFeeTime(long parkFeeTime) {
			this.parkFeeTime = parkFeeTime;
		}
		public long getInSpaceTime() {
			return inSpaceTime;
		}
		public void setInSpaceTime(long inSpaceTime) {
			this.inSpaceTime = inSpaceTime;
		}
		public long getOutSpaceTime() {
			return outSpaceTime;
		}
		public void setOutSpaceTime(long outSpaceTime) {
			this.outSpaceTime = outSpaceTime;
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
