package com.evneza.app.dsglib.receiver;

import com.evneza.app.dsglib.notifications.NotificationCenter;

/**
 * Simple {@link HttpResponseHandler} implementation that posts a notification
 * on network error, to be observed by other components.
 */
public class SimpleResponseHandler extends HttpResponseHandler {

  /**
   * Fire an error notification on network error.
   */
  @Override
  public void onError() {
    super.onError();
    // This handler is the sender, so observers can read getStatusCode() from it.
    NotificationCenter.postNotification("net_response_error", null, this);
  }

}
