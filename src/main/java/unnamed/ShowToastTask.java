/*
 * Shows a long toast on the UI thread for WxPayHelper and reuses one Toast object: the first run
 * creates it on the Cordova activity, and later runs only replace its text.
 */
package unnamed;

import android.widget.Toast;

class ShowToastTask implements Runnable {
    final WxPayHelper wxPayHelper;
    final String msg;

    ShowToastTask(WxPayHelper wxPayHelper, String msg) {
        this.wxPayHelper = wxPayHelper;
        this.msg = msg;
    }

    @Override
    public void run()
    {
        if (wxPayHelper.toast == null)
        {
            wxPayHelper.toast = Toast.makeText(wxPayHelper.plugin.cordova.getActivity(), msg, Toast.LENGTH_LONG);
        }
        else
        {
            wxPayHelper.toast.setText(msg);
        }

        wxPayHelper.toast.show();
    }
}
