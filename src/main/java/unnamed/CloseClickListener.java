/*
 * Click handler that finishes the given image chooser activity, whichever view was clicked.
 */
package unnamed;

import android.view.View;

import com.elvadex.plugin.imagepicker.MultiImageChooserActivity;

public class CloseClickListener implements View.OnClickListener {
    final MultiImageChooserActivity activity;

    public CloseClickListener(MultiImageChooserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
