/*
 * Marks the image chooser busy while the grid scrolls fast. When scrolling stops, it clears the
 * flag and refreshes the adapter so the visible cells load again.
 */
package unnamed;

import android.widget.AbsListView;

import com.elvadex.plugin.imagepicker.MultiImageChooserActivity;

public class ImageScrollListener implements AbsListView.OnScrollListener {
    final MultiImageChooserActivity activity;

    private long lastScrollTime;

    private int firstVisibleItem;

    public ImageScrollListener(MultiImageChooserActivity activity) {
        this.activity = activity;
        this.firstVisibleItem = 0;
        this.lastScrollTime = System.currentTimeMillis();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        if (scrollState == SCROLL_STATE_IDLE) {
            // Every idle state clears busy and then refreshes the adapter, so loading resumes.
            MultiImageChooserActivity.setBusy(activity, false);
            MultiImageChooserActivity.getAdapter(activity).notifyDataSetChanged();
        }

    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem,
                         final int visibleItemCount, final int totalItemCount) {

        long timeInterval = System.currentTimeMillis() - lastScrollTime;

        // Speed is measured only when the first visible item changes, from the time since the
        // previous change.
        if (firstVisibleItem != this.firstVisibleItem) {

            this.firstVisibleItem = firstVisibleItem;
            lastScrollTime = System.currentTimeMillis();

            // Example: 100 ms since the last change gives 10, which is busy with 8 visible items.
            // 0 ms gives infinity, because the division is in floating point, so it is busy.
            double speed = 1f / timeInterval * 1000;
            MultiImageChooserActivity.setBusy(activity, speed > visibleItemCount);

        }

    }
}
