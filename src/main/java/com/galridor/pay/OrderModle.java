/*
 * Holds one shared instance, created when the class loads, whose int type is set through setType.
 */
package com.galridor.pay;

/**
 * 当前微信支付的订单类型（0取车付款，1预约停车，2整租，3充值）
 */
public class OrderModle {
	private static OrderModle instance = new OrderModle();
	private int type;

	public static OrderModle getInstance() {
		return instance;
	}

	public void setType(int type) {
		this.type = type;
	}
}
