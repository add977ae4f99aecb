/*
 * Serializable bean of eight String fields, each with a plain getter and setter and no parsing or
 * checks. Price and the start and end times are kept as text, in whatever form the caller sets
 * them.
 */
package com.galridor.model;

import java.io.Serializable;

public class ZFModel implements Serializable {


	/**
	 * A fixed serialVersionUID lets Java serialization accept stored or passed instances while the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
		private String gxwz;
		private String price;
		private String endtime;
		private String gmyp;
		private String starttime;
		private String tfzt;
		private String tcfw;
		private String yhq;
		
		
		
		public String getYhq() {
			return yhq;
		}
		public void setYhq(String yhq) {
			this.yhq = yhq;
		}
		public String getTcfw() {
			return tcfw;
		}
		public void setTcfw(String tcfw) {
			this.tcfw = tcfw;
		}
		public String getGmyp() {
			return gmyp;
		}
		public void setGmyp(String gmyp) {
			this.gmyp = gmyp;
		}
		public String getTfzt() {
			return tfzt;
		}
		public void setTfzt(String tfzt) {
			this.tfzt = tfzt;
		}
		public String getStarttime() {
			return starttime;
		}
		public void setStarttime(String starttime) {
			this.starttime = starttime;
		}
		public String getEndtime() {
			return endtime;
		}
		public void setEndtime(String endtime) {
			this.endtime = endtime;
		}
		public String getGxwz() {
			return gxwz;
		}
		public void setGxwz(String gxwz) {
			this.gxwz = gxwz;
		}
		public String getPrice() {
			return price;
		}
		public void setPrice(String price) {
			this.price = price;
		}

}
