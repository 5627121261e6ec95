/*
 * Handles the HTTP outcome of one block transfer, identified by blockIndex. The constructor
 * captures everything the block needs. onSuccess hands the response body and that captured context
 * to BlockWriter.writeBlock, which also receives the callback. onFailure decodes the body to text,
 * logs it with the error, and reports the block index with the parsed error through
 * callback.onBlockFailure. onProgress forwards the byte count to the listener and logs it.
 */
package unnamed;

import android.content.Context;

import java.util.Locale;

import org.apache.http.Header;

class BlockResponseHandler extends BaseResponseHandler {

  private final String url;
  private final int blockIndex;
  private final DownloadConfig config;
  private final Context context;
  private final String fileName;
  private final UploadTask task;
  private final ProgressListener progressListener;
  private final BlockWriter.BlockCallback callback;

  BlockResponseHandler(String url,
                       int blockIndex,
                       DownloadConfig config,
                       Context context,
                       String fileName,
                       UploadTask task,
                       ProgressListener progressListener,
                       BlockWriter.BlockCallback callback) {
    this.url = url;
    this.blockIndex = blockIndex;
    this.config = config;
    this.context = context;
    this.fileName = fileName;
    this.task = task;
    this.progressListener = progressListener;
    this.callback = callback;
  }

  @Override
  public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
    BlockWriter.writeBlock(url, responseBody, blockIndex, config, context, fileName, task,
      progressListener, callback);
  }

  @Override
  public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
    String res = ByteDecoder.decode(responseBody);
    Logger.log("onFailure : " + res + "; error : " + error.getLocalizedMessage());
    callback.onBlockFailure(blockIndex, UploadError.parse(res));
  }

  @Override public void onProgress(int written, int totalSize) {
    // Only the written count reaches the listener; totalSize appears only in the log line.
    progressListener.update(written);
    Logger.log(String.format(Locale.CHINA, "block index : %s ,written : %s, totalSize : %s",
      blockIndex, written, totalSize));
  }
}
