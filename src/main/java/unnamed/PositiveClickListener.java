/*
 * Adapts a view click on the positive button to the builder's DialogInterface listener, passing
 * the dialog and BUTTON_POSITIVE; the click alone does not dismiss anything.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.View;

class PositiveClickListener implements View.OnClickListener {
    final ProgressDialog dialog;
    final ProgressDialog.Builder builder ;

    PositiveClickListener(ProgressDialog.Builder outerBuilder, ProgressDialog dialog) {
        this.builder = outerBuilder;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.builder.positiveListener.onClick(this.dialog, DialogInterface.BUTTON_POSITIVE);
    }
}
