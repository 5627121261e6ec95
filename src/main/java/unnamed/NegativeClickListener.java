/*
 * Adapts a view click on the negative button to the builder's DialogInterface listener, passing
 * the dialog and BUTTON_NEGATIVE; the click alone does not dismiss anything.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.View;

class NegativeClickListener implements View.OnClickListener {
    final ProgressDialog dialog;
    final ProgressDialog.Builder builder ;

    NegativeClickListener(ProgressDialog.Builder outerBuilder, ProgressDialog dialog) {
        this.builder = outerBuilder ;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.builder.negativeListener.onClick(this.dialog, DialogInterface.BUTTON_NEGATIVE);
    }
}
