/*
 * Bean holding one query string, with a plain getter and setter.
 */
package com.galridor.pay;

public class WXPayRetModle{

	private String queryStr;

	public String getQueryStr() {
		return queryStr;
	}

	public void setQueryStr(String queryStr) {
		this.queryStr = queryStr;
	}
	
}
