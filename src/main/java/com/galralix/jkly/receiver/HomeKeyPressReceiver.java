/*
 * Turns the system broadcast that closes system dialogs into home-key events for the listener
 * given at construction.
 */
package com.galralix.jkly.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galralix.jkly.model.EnumType;

import unnamed.HomeKeyListener;

public class HomeKeyPressReceiver extends BroadcastReceiver {

	final String reasonExtraName = "reason";

	final String globalActionsValue = "globalactions";
	final String recentAppsValue = "recentapps";
	final String homeKeyValue = "homekey";

	private HomeKeyListener homeKeyListener;

	public HomeKeyPressReceiver(HomeKeyListener homeKeyListener) {
		this.homeKeyListener = homeKeyListener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
			String reason = intent.getStringExtra(reasonExtraName);
			if (reason != null && this.homeKeyListener != null) {
				// Only the "homekey" reason counts as a short press; any other non-null reason,
				// "recentapps" and "globalactions" included, is a long press. A missing reason or
				// a null listener does nothing.
				if (reason.equals(homeKeyValue)) {
					this.homeKeyListener
							.onHomeKeyPressed(EnumType.HOME_KEY_TYPE.shortPress);
				} else {
					this.homeKeyListener
							.onHomeKeyPressed(EnumType.HOME_KEY_TYPE.longPress);
				}
			}
		}
	}

}
