/*
 * Connection listener for the group connection in which only disconnection has an effect: it
 * clears groupConnection, which onNewCall and onCreate check before taking another connection.
 */
package unnamed;

import rtc.sdk.iface.ConnectionListener;

class GroupConnectionListener implements ConnectionListener {
	 final RtcHelper owner;
	 GroupConnectionListener(RtcHelper rtcHelper) {
		 this.owner = rtcHelper;
	    }
	
	@Override
	public void onConnecting() {

    }

    @Override
    public void onConnected() {


    }

    @Override
    public void onNetStatus(int nEvt, String strInfo) {

    }

    @Override
    public void onDisconnected(int reason) {
    	owner.groupConnection = null;

    }

    @Override
    public void onVideo() {
    }

}
