/*
 * Applies messages from the download task on the handler's thread. MSG_PROGRESS updates the dialog
 * bar, and MSG_DONE closes the dialog and starts installApk. Code 5 shows a long toast on the
 * plugin's activity because no download source reported a usable length.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class UpmpProgressHandler extends Handler{
	UpmpPayment owner;

	UpmpProgressHandler(UpmpPayment owner){
		this.owner = owner;
	}

  @Override
	public void handleMessage(Message msg) {
	  switch (msg.what) {
	  case UpmpPayment.MSG_PROGRESS: // download progress
	    owner.progressDialog.setProgress(owner.progress);
	    break;
	  case UpmpPayment.MSG_DONE: // download finished
	    owner.progressDialog.dismiss();
	    owner.installApk();
	    break;
	  case 5: // no download source available
	    Toast.makeText(
	    		owner.plugin.cordova.getActivity(), "下载支付插件异常，请去官网或应用市场下载控件apk！", Toast.LENGTH_LONG).show();
	    break;
	  default:
	    break;
	  }
	}
}
