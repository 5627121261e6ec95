package unnamed;

import android.content.DialogInterface;

class QyDismissListener implements DialogInterface.OnClickListener {
  QyPayPlugin owner;

  QyDismissListener(QyPayPlugin owner){ this.owner = owner; }

  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
