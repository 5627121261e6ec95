/*
 * Tallies the per-slice results of a block upload and decides when the whole upload is over. The
 * success and failure counts live in one-element arrays supplied by the creator, so callbacks
 * built with the same arrays share one tally. When successes reach totalCount,
 * BlockWriter.finishUpload completes the upload from the task's collected blocks. When successes
 * plus failures reach totalCount with at least one failure, the callback receives the collected
 * error messages, at most once.
 */
package unnamed;

import android.content.Context;

import java.util.HashMap;
import java.util.HashSet;

/**
 * 分段上传回调
 */
class UploadCallback implements BlockWriter.BlockCallback {

    private final int[] successCount;
    private final int totalCount;
    private final String taskId;
    private final Context context;
    private final String userId;
    private final long size;
    private final UploadTask task;
    private final HashMap params;
    private final ResultCallback callback;
    private final int[] failureCount;
    private final HashSet errors;

    UploadCallback(int[] successCount, int totalCount, String taskId, Context context, String userId, long size,
                   UploadTask task, HashMap params, ResultCallback callback, int[] failureCount, HashSet errors) {
        this.successCount = successCount;
        this.totalCount = totalCount;
        this.taskId = taskId;
        this.context = context;
        this.userId = userId;
        this.size = size;
        this.task = task;
        this.params = params;
        this.callback = callback;
        this.failureCount = failureCount;
        this.errors = errors;
    }

    @Override
    public void onUploadSuccess(int sliceIndex, String url) {
        // With totalCount 4, four successes end in finishUpload. Three successes and one failure
        // end in onFailure, called by whichever result arrives fourth.
        successCount[0]++;
        if (successCount[0] == totalCount) {
            BlockWriter.finishUpload(taskId, context, userId, size, task, BlockWriter.collectBlocks(task.getBlocks()),
                    params, callback);
        } else if (successCount[0] + failureCount[0] == totalCount) {
            if (callback != null) {
                callback.onFailure(errors);
            }
        }
    }

    @Override
    public void onUploadFailure(int sliceIndex, UploadError error) {
        // Each message names the slice index; because errors is a set, identical messages fold
        // into one entry.
        String message = String.format("upload file failed at index `%s` with error message `%s`",
                sliceIndex, error.getMessage());
        errors.add(message);
        failureCount[0]++;
        if (successCount[0] + failureCount[0] == totalCount) {
            if (callback != null) {
                callback.onFailure(errors);
            }
        }
    }
}
