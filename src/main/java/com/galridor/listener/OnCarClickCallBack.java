/*
 * Callback that hands over one int flag when a car stall is clicked.
 */
package com.galridor.listener;

public interface OnCarClickCallBack {

	public void carStall(int flag);//我的车位
}
