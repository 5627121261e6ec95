/*
 * Listens for incoming SMS and pushes the verification codes found in them to JavaScript.
 * initialize registers a MessageReceiver if READ_SMS is already held. Otherwise it asks for
 * READ_SMS and registers the receiver from the permission result. The receiver calls onMsgReceive,
 * which forwards each code through the callback that a JS getMessage call stored in execute. The
 * receiver stays registered until onDestroy unregisters it.
 */
package com.elvadex.plugin.message;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import com.elvadex.plugin.message.receiver.MessageReceiver;
import com.galralix.jkly.model.EnumType;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.LOG;
import org.apache.cordova.PermissionHelper;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

import unnamed.HomeKeyListener;

public class MessagePlugin extends CordovaPlugin implements HomeKeyListener {
  private static final String LOG_TAG = "MessagePlugin";
  private CallbackContext msgReceiveCallbackContext;
  /**
   * Created and registered at most once. Null means not registered: registerReceiver checks for
   * null, and onDestroy sets it back to null.
   */
  private BroadcastReceiver msgReceiver;
  private static final int REQ_SMS_PERMISSION = 140;
  private static final String permission = Manifest.permission.READ_SMS;

  @Override
  public void initialize(CordovaInterface cordova, CordovaWebView webView) {
    super.initialize(cordova, webView);

    if (PermissionHelper.hasPermission(this, permission)) {
      registerReceiver();
    } else {
      PermissionHelper.requestPermission(this, REQ_SMS_PERMISSION, permission);
    }
  }

  private void registerReceiver() {
    IntentFilter filter = new IntentFilter();
    filter.addAction("android.provider.Telephony.SMS_RECEIVED");
    if (this.msgReceiver == null) {
      this.msgReceiver = new MessageReceiver(this);
      // Passing BROADCAST_SMS as the broadcast permission means SMS_RECEIVED intents from senders
      // that lack that permission are not delivered to this receiver.
      this.webView.getContext().registerReceiver(this.msgReceiver, filter, Manifest.permission.BROADCAST_SMS, null);
    }
  }

  @Override
  public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) throws JSONException {
    // A single denied result is enough to return without registering. The error reaches JS only if
    // getMessage has already stored a callback.
    for (int r : grantResults) {
      if (r == PackageManager.PERMISSION_DENIED) {
        // The permission is requested in initialize, before JS may have registered a callback
        if (this.msgReceiveCallbackContext != null) {
          this.msgReceiveCallbackContext.error("permission denied");
        }
        return;
      }
    }
    switch (requestCode) {
      case REQ_SMS_PERMISSION:
        // Only the SMS request code leads to registration; any other code falls through with no
        // effect.
        registerReceiver();
    }
  }

  @Override
  public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
    boolean result = false;
    if (action.equals("getMessage")) {
      // Replaces any earlier callback, so only the latest getMessage caller receives codes. No
      // result is sent here, so the JS callback waits until a code arrives.
      this.msgReceiveCallbackContext = callbackContext;
      LOG.d(LOG_TAG, "get message from js");
      result = true;
    }
    return result;
  }

  @Override
  public void onDestroy() {
    if (this.msgReceiver != null) {
      try {
        this.webView.getContext().unregisterReceiver(this.msgReceiver);
      } catch (Exception e) {
        LOG.e(LOG_TAG, "Error unregistering network receiver: " + e.getMessage(), e);
      } finally {
        // Set in finally, so the field is null after onDestroy whether or not unregistering threw,
        // and a later registerReceiver would build a new receiver.
        this.msgReceiver = null;
      }
    }
  }

  @Override
  public void onMsgReceive(String msg) {
    if (this.msgReceiveCallbackContext != null) {
      // A code arriving before JS calls getMessage is dropped, not queued. The callback is kept
      // for the codes that follow.
      PluginResult result = new PluginResult(PluginResult.Status.OK, msg);
      result.setKeepCallback(true);
      this.msgReceiveCallbackContext.sendPluginResult(result);
    }
  }

  /**
   * Left empty: of the listener callbacks, this plugin acts only on onMsgReceive.
   */
  @Override
  public void onNetStateChanged(boolean netState) {
  }

  @Override
  public void onHomeKeyPressed(EnumType.HOME_KEY_TYPE homeKeyType) {
  }
}
