/*
 * Confirm button of the install prompt: it dismisses the prompt and opens the progress dialog,
 * which then starts the download.
 */
package unnamed;

import android.content.DialogInterface;

class UpmpRetryDownloadListener implements DialogInterface.OnClickListener {
	UpmpPayment owner;

	UpmpRetryDownloadListener(UpmpPayment owner){ this.owner = owner; }

  public void onClick(DialogInterface dialog, int which) {

    dialog.dismiss();
    owner.showDownloadDialog();
  }
}
