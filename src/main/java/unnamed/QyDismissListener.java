/*
 * Negative button of the install prompt: it only dismisses the dialog and leaves payment state
 * untouched.
 */
package unnamed;

import android.content.DialogInterface;

class QyDismissListener implements DialogInterface.OnClickListener {
  QyPayment owner;

  QyDismissListener(QyPayment owner){ this.owner = owner; }

  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
