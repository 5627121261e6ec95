package unnamed;

import com.galralix.jkly.KYMH;

/**
 * Unzips the downloaded JS version. While the assets are still being copied it does nothing:
 * CopyAssetsTask starts it again when the copy is done.
 */
public class UnzipJsTask implements Runnable {
    private final KYMH activity;

    public UnzipJsTask(KYMH activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.isCopyingAssetFile) {
            return;
        }
        activity.updateUIByResult(activity.unzipJsNewVersion());
    }
}
