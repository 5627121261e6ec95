package unnamed;

import android.content.DialogInterface;

class UpmpRetryDownloadListener implements DialogInterface.OnClickListener {
	UpmpPayPlugin owner;

	UpmpRetryDownloadListener(UpmpPayPlugin owner){ this.owner = owner; }

  public void onClick(DialogInterface dialog, int which) {

    dialog.dismiss();
    owner.showDownloadDialog();
  }
}
