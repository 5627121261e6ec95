/*
 * Confirm button of the install prompt: it dismisses the prompt and opens the progress dialog,
 * which starts the download.
 */
package unnamed;

import android.content.DialogInterface;

class QyRetryDownloadListener implements DialogInterface.OnClickListener {
  QyPayment owner;

  QyRetryDownloadListener(QyPayment owner){ this.owner = owner; }

  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
    owner.showDownloadDialog();
  }
}
