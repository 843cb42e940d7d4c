package com.evneza.app.dsglib.notifications;

/**
 * Listener that receives notifications.
 */
public interface NotificationListener {

  /**
   * Called with a delivered notification.
   *
   * @param notification The data associated with this notification.
   */
  public void onNotification(Notification notification);

}
