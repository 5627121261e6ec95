/*
 * Passes each connectivity broadcast on to the HomeKeyListener given at construction, with
 * NetUtil's verdict on whether the network is available.
 */
package com.galralix.jkly.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.HomeKeyListener;
import unnamed.NetUtil;

/**
 * Reports each connectivity change (android.net.conn.CONNECTIVITY_CHANGE) with whether a network
 * is now available.
 */
public class NetworkReceiver extends BroadcastReceiver {

	private HomeKeyListener listener;

	public NetworkReceiver(HomeKeyListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A receiver built with a null listener takes every broadcast and does nothing with it.
		if (this.listener != null) {
			// The availability is read when the broadcast arrives, so the listener gets the state
			// after the change.
			this.listener.onNetStateChanged(NetUtil.isNetworkAvailable(context));
		}
	}

}
