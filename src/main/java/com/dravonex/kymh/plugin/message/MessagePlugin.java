package com.dravonex.kymh.plugin.message;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.util.Log;

import com.dravonex.kymh.receiver.MessageReceiver;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

import unnamed.HomeKeyEvent;
import unnamed.ReceiverCallback;

/**
 * This class listens for incoming SMS messages and passes them to JavaScript.
 */
public class MessagePlugin extends CordovaPlugin implements ReceiverCallback {

    private static final String LOG_TAG = "MessagePlugin";
    private CallbackContext msgReceiveCallbackContext;
    private BroadcastReceiver msgReceiver;

    /**
     * Sets the context of the Command. This can then be used to do things like get file paths associated
     * with the Activity.
     *
     * @param cordova The context of the main Activity.
     * @param webView The CordovaWebView Cordova is running in.
     */
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        // The null check keeps a repeated initialize from registering a second receiver; onDestroy
        // clears the field again.
        if (msgReceiver == null) {
            msgReceiver = new MessageReceiver(this);
            webView.getContext().registerReceiver(msgReceiver, intentFilter);
        }
    }

    /**
     * Executes the request and returns PluginResult.
     *
     * @param action          The action to execute.
     * @param args            JSONArry of arguments for the plugin.
     * @param callbackContext The callbackContext used when calling back into JavaScript.
     * @return                True if the action was valid, false if not.
     * @throws JSONException
     */
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean ret = false;
        if (action.equals("getMessage")) {
            // Only the latest callback is kept; a later getMessage replaces it. No result is sent
            // now, so the JS call stays pending until a message arrives.
            msgReceiveCallbackContext = callbackContext;
            ret = true;
            Log.d("KYMH", "get message from js");
        } else {
            ret = false;
        }
        return ret;
    }

    @Override
    public void onDestroy() {
        if (msgReceiver != null) {
            try {
                webView.getContext().unregisterReceiver(msgReceiver);
            } catch (Exception e) {
                Log.e(LOG_TAG, "Error unregistering network receiver: " + e.getMessage(), e);
            } finally {
                // Cleared even if unregistering threw, so a second onDestroy does not try again.
                msgReceiver = null;
            }
        }
    }

    @Override
    public void onHomeKeyPressed(HomeKeyEvent.PressType type) {

    }

    @Override
    public void onNetStateChanged(boolean isConnected) {

    }

    @Override
    public void onMsgReceive(String msg) {
        // Messages that arrive before JS calls getMessage are dropped.
        if(msgReceiveCallbackContext != null){
            PluginResult result = new PluginResult(PluginResult.Status.OK, msg);
            // Keeps the JS callback open so every later message reaches it.
            result.setKeepCallback(true);
            msgReceiveCallbackContext.sendPluginResult(result);
        }

    }
}
