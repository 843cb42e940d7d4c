package com.evneza.app.dsglib.receiver;

/**
 * Base class with empty callbacks for request events.
 */
public class AsyncHttpResponseHandler {

  /**
   * Fired when the progress of the request is updated.
   *
   * @param bytesWritten The number of bytes transferred
   * @param totalSize The total size of the transfer
   */
  public void onProgress(long bytesWritten, long totalSize) {
  }


  /**
   * Fired when the request is started.
   */
  public void onStart() {
  }


  /**
   * Fired when cancellation of the request is requested to be made.
   */
  public void onCancel() {
  }
}
