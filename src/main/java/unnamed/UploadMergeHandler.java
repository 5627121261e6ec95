package unnamed;

import java.util.HashSet;

import org.apache.http.Header;

/**
 * 发送合并block的请求，创建一个handler来处理返回
 * Upload merge request, create handler of the response
 */
class UploadMergeHandler extends BaseResponseHandler {

  /**
   * 上传合并block请求
   * Upload merge request
   */
  private final UploadTask request;
  /**
   * May be null, in which case results are dropped.
   */
  private final ResultCallback callback;

  UploadMergeHandler(UploadTask request, ResultCallback callback) {
    this.request = request;
    this.callback = callback;
  }

  @Override
  public void onSuccess(int statusCode, Header[] headers, byte[] body) {

    // The task is removed before the callback, so it is gone even if the callback throws.
    TaskManager.getInstance().removeTask(this.request);
    if (null != this.callback) {
      this.callback.onResult(ImageRequestBase.parse(ByteDecoder.decode(body)));
    }
  }

  @Override
  public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable tr) {

    String json = ByteDecoder.decode(body);
    Logger.error("merge block failured : " + json);

    UploadError error = UploadError.parse(json);
    // A merge failure belongs to no single block, so the reported index is always -1.
    int blockIndex = -1;

    HashSet<String> errors = new HashSet<String>();
    errors.add(String.format(
            "upload file failed at index `%s` with error message `%s`",
            blockIndex,
            error.getMessage()));
    if (this.callback != null) {
      // Failure reports a set holding one message to onFailure; success reports the parsed body to onResult.
      this.callback.onFailure(errors);
    }
  }
}
