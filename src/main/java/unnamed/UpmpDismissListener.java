package unnamed;

import android.content.DialogInterface;

class UpmpDismissListener implements DialogInterface.OnClickListener {
	UpmpPayPlugin owner;

	UpmpDismissListener(UpmpPayPlugin owner){ this.owner = owner; }

  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
