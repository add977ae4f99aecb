/*
 * Callback passing a stall's int flag and number, or an earnings string.
 */
package com.galridor.listener;

public interface MyStallCallBack {
	public void isSublet(int flag,String stallNo);//我的车位
	public void earnings(String earnings);//我的收益
}
