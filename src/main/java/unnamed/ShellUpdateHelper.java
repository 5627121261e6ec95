/*
 * Shows a prompt for a newer APK. If accepted, it downloads the APK on a background thread to
 * update.apk in the app's files dir through DownloadJsRunnable.download, updating a progress
 * dialog on the UI thread. The volatile isCancelled flag is set by the cancel button on the UI
 * thread and read by the download thread, which stops at its next progress change. On success the
 * file goes to the package installer through a FileProvider URI. On failure the partial file is
 * deleted and a toast is shown unless the user cancelled. Choosing later calls
 * callback.checkJsUpdate instead.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.galralix.jkly.R;
import com.galralix.jkly.model.Data;
import com.galralix.jkly.model.VersionInfo;

import java.io.File;
import java.io.IOException;

import org.apache.cordova.LOG;

/**
 * Offers a new APK version. "Now" downloads it with a progress bar and hands it to the installer;
 * "later" goes on with the JS update through the callback.
 */
public class ShellUpdateHelper {
    private static final String TAG = "ShellUpdateHelper";
    private final Activity activity;
    private final UpdateCallback callback;
    /**
     * Volatile because the UI thread writes it and the download thread reads it in onProgress.
     */
    private volatile boolean isCancelled = false;

    public ShellUpdateHelper(Activity activity, UpdateCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Shows nothing while no version answer is there or it has no new APK (shellState 0).
     */
    public void showUpdate(VersionInfo versionInfo) {
        final Data data = versionInfo == null ? null : versionInfo.getData();
        // Returning here runs neither button path, so checkJsUpdate is not called either.
        if (data == null || data.getShellState() == 0) {
            return;
        }
        String message = data.getShellNewVersionName() + "\n" + activity.getString(R.string.shell_new_feature)
                + "\n" + data.getShellUpdateInfo();
        ProgressDialog dialog = new ProgressDialog.Builder(activity)
                .setTitle(R.string.shell_update_title)
                .setMessage(message)
                .setPositiveButton(R.string.shell_update_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                        downloadApk(data.getShellDownUrl());
                    }
                })
                .setNegativeButton(R.string.shell_update_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                        callback.checkJsUpdate();
                    }
                })
                .create();
        // 提示框不显示进度
        dialog.progressBar.setVisibility(View.GONE);
        dialog.progressNumberView.setVisibility(View.GONE);
        dialog.progressPercentView.setVisibility(View.GONE);
        // Not cancelable, so the prompt ends only through one of its two buttons.
        dialog.setCancelable(false);
        dialog.show();
    }

    private void downloadApk(final String url) {
        final ProgressDialog dialog = new ProgressDialog.Builder(activity)
                .setTitle(R.string.shell_update_title)
                .setMessage(R.string.shell_update_toast)
                .setNegativeButton(R.string.shell_updating_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        isCancelled = true;
                        d.dismiss();
                    }
                })
                .create();
        // Matches the 0 to 100 percent that download reports.
        dialog.setMax(100);
        dialog.setCancelable(false);
        dialog.show();
        // A fixed name, so each download overwrites the previous file.
        final File apk = new File(activity.getFilesDir(), "update.apk");
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isDone = true;
                try {
                    DownloadJsRunnable.download(url, apk, new DownloadJsRunnable.Progress() {
                        @Override
                        public boolean onProgress(final int percent) {
                            // Progress arrives on the download thread, so the dialog is updated
                            // through runOnUiThread.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.setProgress(percent);
                                }
                            });
                            // Returning false makes download throw, which ends in the catch below
                            // like any failure.
                            return !isCancelled;
                        }
                    });
                } catch (IOException e) {
                    LOG.e(TAG, "download apk failed, url:" + url, e);
                    apk.delete();
                    // A user cancel also lands here, because the stopped download throws.
                    isDone = false;
                }
                final boolean isSuccess = isDone;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        if (isSuccess) {
                            install(apk);
                        } else if (!isCancelled) {
                            Toast.makeText(activity, R.string.shell_version_except, Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }).start();
    }

    private void install(File apk) {
        // The authority is the package name plus ".fileprovider" and must match the app's declared
        // FileProvider, with a path that covers getFilesDir.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", apk);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The read grant lets the installer open the content URI; NEW_TASK starts it in its own
        // task.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
