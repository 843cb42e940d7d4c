package com.evneza.app.dsglib.notifications;

import android.os.Bundle;

/**
 * Notification object is delivered to listeners on notification.
 */
public class Notification {

  /**
   * Name of the observed notification.
   */
  public String name;

  /**
   * User info.
   */
  public Bundle extras;

  /**
   * Notification sender.
   */
  public Object sender;

  /**
   * Notification constructor.
   *
   * @param notificationName Notification name
   * @param notificationExtras Additional data to be sent with notification
   * @param notificationSender Sender of this notification
   */
  public Notification(String notificationName, Bundle notificationExtras, Object notificationSender) {
    // Values are stored as given. extras and sender may be null, as SimpleResponseHandler posts
    // with null extras.
    this.name = notificationName;
    this.extras = notificationExtras;
    this.sender = notificationSender;
  }

}
