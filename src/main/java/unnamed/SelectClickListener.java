/*
 * Click handler that calls the chooser activity's selectClicked with null, ignoring which view was
 * clicked.
 */
package unnamed;

import android.view.View;

import com.elvadex.plugin.imagepicker.MultiImageChooserActivity;

public class SelectClickListener implements View.OnClickListener {
    final MultiImageChooserActivity activity;

    public SelectClickListener(MultiImageChooserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.selectClicked(null);
    }
}
