/*
 * Negative button of the install prompt: it only dismisses the dialog and changes no payment
 * state.
 */
package unnamed;

import android.content.DialogInterface;

class UpmpDismissListener implements DialogInterface.OnClickListener {
	UpmpPayment owner;

	UpmpDismissListener(UpmpPayment owner){ this.owner = owner; }

  public void onClick(DialogInterface dialog, int which) {
    dialog.dismiss();
  }
}
