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
	  case 1: // download progress
	    owner.progressDialog.setProgress(owner.progress);
	    break;
	  case 2: // download finished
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
