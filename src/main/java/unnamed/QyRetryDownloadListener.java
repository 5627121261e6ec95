package unnamed;

import android.content.DialogInterface;

class QyRetryDownloadListener implements DialogInterface.OnClickListener {
  QyPayPlugin owner;

  QyRetryDownloadListener(QyPayPlugin owner){ this.owner = owner; }

  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    owner.showDownloadDialog();
  }
}
