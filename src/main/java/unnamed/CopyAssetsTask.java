package unnamed;

import com.android.pc.util.Handler_SharedPreferences;
import com.galralix.jkly.KYMH;
import com.galralix.jkly.model.Constants;

/**
 * Copies assets/www to the data folder. A JS download that finished during the copy is unzipped
 * afterwards, over the copied files.
 */
public class CopyAssetsTask implements Runnable {
    private final KYMH activity;

    public CopyAssetsTask(KYMH activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        boolean result = activity.copyAssets2DataFolder();
        // Stored for both outcomes, so a later reader can tell whether the copy succeeded.
        Handler_SharedPreferences.WriteSharedPreferences(Constants.KEY_SP_DB_NAME, Constants.KEY_SP_WWW_FOLDER_UPDATE_RESULT, result);
        // Unzipping after the copy lets the downloaded files overwrite the copied ones.
        if (activity.isReady4Unzip) {
            activity.updateJsVersion();
        }
    }
}
