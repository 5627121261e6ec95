package unnamed;

import android.app.Activity;
import android.view.View;

/**
 * Cancel button of the scanner: closes it with RESULT_CANCELED, which the page gets as "cancelled".
 */
public class ScanCancelClickListener implements View.OnClickListener {
    final Activity activity;

    public ScanCancelClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.setResult(Activity.RESULT_CANCELED);
        activity.finish();
    }
}
