package unnamed;

import android.content.DialogInterface;

class QyCancelDownloadListener implements DialogInterface.OnClickListener {
  QyPayPlugin owner;

  QyCancelDownloadListener(QyPayPlugin owner){ this.owner = owner; }

  public void onClick(DialogInterface dialog, int which) {
    dialog.cancel();
    owner.cancelled = true;
  }
}
