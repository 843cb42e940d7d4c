package com.evneza.app.dsglib.receiver;

import com.evneza.app.dsglib.Log;

import java.util.Map;

/**
 * Used to intercept and handle the responses from requests.
 * <p>
 * See included {@link SimpleResponseHandler} for example use.
 */
public class HttpResponseHandler extends AsyncHttpResponseHandler {

  /**
   * Identifier for msgs specific for whole response handler class.
   */
  protected String tag = HttpResponseHandler.class.getName();

  /**
   * Status code.
   */
  protected int statusCode;

  /**
   * Headers.
   */
  protected Map<String, String> headers;

  /**
   * Raw body data.
   */
  protected byte[] body;

  /**
   * Throwable exception object.
   */
  protected Throwable error;


  /**
   * Handles a successful response.
   * <p>
   * The response code is printed on the log and the response is stored.
   *
   * @param statusCode status code of the response
   * @param headerStrings HTTP headers of the response
   * @param responseBody raw binary data of the response
   */
  public final void handleSuccess(int statusCode, Map<String, String> headerStrings,
      byte[] responseBody) {
    // Order matters: the response is stored first, so onFinish2 and onSuccess can read statusCode,
    // headers and body. The stored error is null on this path.
    Log.info(tag, "Request successful(" + statusCode + ")");

    storeResponse(statusCode, headerStrings, responseBody, null);
    onFinish2();

    if (error == null) {
      onSuccess();
    } else {
      onFailure();
    }
  }


  /**
   * Handles a failed network request.
   * <p>
   * Differentiates between the case when request has failed due to faulty
   * connection as well as the response that has indicated and error.
   * <p>
   * By default the error is printed to the logs.
   *
   * @param statusCode Status code of the response
   * @param headerStrings HTTP headers of the response
   * @param responseBody Raw binary data of the response
   * @param throwable the underlying cause of the failure
   */
  public final void handleFailure(int statusCode, Map<String, String> headerStrings,
      byte[] responseBody, Throwable throwable) {
    // Differentiation based on if we have any data in content of the response
    if (responseBody == null) {
      // A null body is treated as a connection failure, not a server error reply. throwable must
      // be non-null on both branches.
      Log.error(tag, "Network error: " + throwable.getClass().getSimpleName()
          + ", message: " + throwable.getMessage());
    } else {
      // Print some basic error message
      Log.error(tag, "Received error packet from server(" + statusCode + "): "
          + throwable.getMessage());
      // Dump the body of the response
      Log.error(tag, "Packet dump: "
          + (responseBody != null ? new String(responseBody) : "[null]"));
    }

    // Fire the onError callback first
    storeResponse(statusCode, headerStrings, responseBody, throwable);
    // Storing comes before the callbacks so overrides see this response. onError fires before
    // onFailure, and SimpleResponseHandler posts its notification from onError.
    onError();
    // And then the failure callback
    onFailure();
  }


  /**
   * Fired when a successful response has been stored and no error is set.
   */
  public void onSuccess() {
  }


  /**
   * Fired after a successful response has been stored, before
   * {@link #onSuccess()}.
   */
  public void onFinish2() {
  }


  /**
   * Fired when the request has failed, before {@link #onFailure()}.
   */
  public void onError() {
  }


  /**
   * Fired upon request failure.
   */
  public void onFailure() {
  }


  /**
   * Sets the tag used for log messages of this object.
   *
   * @param forcedTag Identifier used in log messages
   */
  public final void setTag(String forcedTag) {
    // Affects only log lines written after this call.
    tag = forcedTag;
  }


  /**
   * Stores the provided values in memory for later use.
   *
   * @param statusCode The statusCode returned from the request
   * @param headerStrings The headers returned from the request
   * @param responseBody The body of the response as byte array
   * @param throwable Server error object if any
   */
  private void storeResponse(int statusCode, Map<String, String> headerStrings,
      byte[] responseBody, Throwable throwable) {
    // Overwrites whatever an earlier response stored, so the fields always reflect the last call.
    this.statusCode = statusCode;
    this.headers = headerStrings;
    this.body = responseBody;
    this.error = throwable;
  }

  /**
   * Returns the stored status code from the last request.
   *
   * @return The status code from last response.
   */
  public final int getStatusCode() {
    // Returns 0 until a response has been stored.
    return statusCode;
  }
}
