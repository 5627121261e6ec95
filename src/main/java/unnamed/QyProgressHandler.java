/*
 * Applies download-thread messages on the handler's thread: MSG_PROGRESS copies owner.progress
 * into the dialog, MSG_DONE closes the dialog and calls installApk, and other codes are ignored.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

class QyProgressHandler extends Handler{
  QyPayment owner;

  QyProgressHandler(QyPayment owner){
    this.owner = owner;
  }

  @Override
  public void handleMessage(Message msg) {
    switch (msg.what) {
      case QyPayment.MSG_PROGRESS: // download progress
        owner.progressDialog.setProgress(owner.progress);
        break;
      case QyPayment.MSG_DONE: // download finished
        owner.progressDialog.dismiss();
        owner.installApk();
        break;
      default:
        break;
    }
  }
}
