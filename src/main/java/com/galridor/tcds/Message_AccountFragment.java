/*
 * Supplies the account page for MessageActivity's pager by inflating fragment_message_account;
 * false leaves attaching the view to the pager.
 */
package com.galridor.tcds;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Message_AccountFragment extends Fragment{

	 @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_message_account, container, false);
	}
}
