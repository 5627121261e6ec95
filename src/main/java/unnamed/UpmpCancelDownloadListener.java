/*
 * Cancel button of the download dialog: it closes the dialog and sets owner.cancelled, which the
 * download loop checks after each chunk.
 */
package unnamed;

import android.content.DialogInterface;

class UpmpCancelDownloadListener implements DialogInterface.OnClickListener {
	UpmpPayment owner;

	UpmpCancelDownloadListener(UpmpPayment owner){ this.owner = owner; }

  public void onClick(DialogInterface dialog, int which) {
    dialog.cancel();
    owner.cancelled = true;
  }
}
