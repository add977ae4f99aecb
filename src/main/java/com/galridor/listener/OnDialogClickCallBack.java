/*
 * Dialog callback: submit carries a mobile string, and onCanel signals cancellation.
 */
package com.galridor.listener;

public interface OnDialogClickCallBack {

	public void submit(String moblie);
	public void onCanel();
}
