/*
 * Validates upload arguments, wraps them into an upload request and a task, and runs the task on
 * one lazily created executor shared by all uploads. Cancelling shuts that executor down and drops
 * it, so the next upload creates a fresh one.
 */
package com.netease.nimlib.net.http.nos.upload;

import android.content.Context;

import com.netease.nimlib.executor.PriorityExecutor;
import com.netease.nimlib.net.http.nos.api.UploadCallback;
import com.netease.nimlib.net.http.nos.api.UploadOptions;
import com.netease.nimlib.net.http.nos.exception.NosException;
import com.netease.nimlib.net.http.nos.model.UploadRequest;
import com.netease.nimlib.net.http.nos.util.UploadChecker;

import java.io.File;

public final class NosUploader {
    private static PriorityExecutor uploadExecutor;

    /**
     * Checking comes first, so invalid input throws NosException before any request or executor
     * exists; the returned task is already queued.
     */
    public static UploadTask upload(Context context, File file, Object obj, String str, UploadOptions options, UploadCallback callback) throws NosException {
        UploadChecker.check(context, file, obj, options, callback);
        UploadRequest request = new UploadRequest(context, options.getToken(), options.getBucket(), options.getObjectName(), file, obj, str, options);
        UploadTask task = new UploadTask(request, callback);
        if (uploadExecutor == null) {
            uploadExecutor = new PriorityExecutor("NosUploadManager", PriorityExecutor.DEFAULT_CONFIG, true);
        }
        uploadExecutor.execute(task);
        return task;
    }

    public static void cancelAll() {
        if (uploadExecutor != null) {
            uploadExecutor.shutdown();
            uploadExecutor = null;
        }
    }
}
