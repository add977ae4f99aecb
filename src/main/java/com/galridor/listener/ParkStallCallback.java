package com.galridor.listener;

/**
 * Callback for a stall click that carries the park name and stall number to the next screen.
 */
public interface ParkStallCallback {

	/**
	 * 师傅停车 带着停车场信息 车位号 跳转
	 * @param parkName
	 * @param stallNo
	 * @param flag
	 */
	public void onclick(String parkName,String stallNo,int flag);
}
