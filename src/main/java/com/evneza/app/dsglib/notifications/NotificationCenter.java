/*
 * Keeps one static list of registrations, each a listener, a name and an optional sender, guarded
 * by the list's own monitor. addObserver appends to the list. The removeObserver overloads filter
 * it by listener, with a null name or sender acting as a wildcard. postNotification wraps the data
 * and queues deliver on a main-looper Handler. deliver picks the matching registrations under the
 * lock, then calls them outside it, so callbacks may add or remove registrations without deadlock
 * or concurrent modification.
 */
package com.evneza.app.dsglib.notifications;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide bus: a notification posted under a name reaches the listeners added for that name,
 * those added with a sender only when it comes from that sender. Delivery is queued to the main
 * thread, also when posted there, so that a poster in the middle of a lifecycle call or a fragment
 * transaction is heard after it, by the listeners added by then; a listener gets each notification
 * once. A listener removed during a delivery is skipped.
 */
public final class NotificationCenter {

  /**
   * Every read and write of this list happens inside synchronized (observers). The same monitor
   * also guards the lazy creation of mainHandler.
   */
  private static final List<Observer> observers = new ArrayList<>();
  /**
   * Created on the first post rather than at class load.
   */
  private static Handler mainHandler;

  private NotificationCenter() {
  }

  private static final class Observer {
    final NotificationListener listener;
    final String name;
    final Object sender;

    Observer(NotificationListener listener, String name, Object sender) {
      this.listener = listener;
      this.name = name;
      this.sender = sender;
    }

    /**
     * A null n or s matches any name or sender, which is how the shorter removeObserver overloads
     * widen a removal. The listener and the sender are compared by identity.
     */
    boolean matches(NotificationListener l, String n, Object s) {
      return listener == l && (n == null || n.equals(name)) && (s == null || s == sender);
    }
  }

  /**
   * Listens to every notification posted under the name.
   */
  public static void addObserver(NotificationListener listener, String name) {
    addObserver(listener, name, null);
  }

  /**
   * Listens to the notifications posted under the name by the sender (by anyone if it is null).
   * A null listener (a screen registering before its views exist) is not added.
   */
  public static void addObserver(NotificationListener listener, String name, Object sender) {
    if (listener == null) {
      return;
    }
    synchronized (observers) {
      for (Observer observer : observers) {
        // The same listener with the same name and the identical sender counts as a duplicate and
        // is ignored, so one removal undoes any number of equal adds.
        if (observer.listener == listener && name.equals(observer.name) && observer.sender == sender) {
          return;
        }
      }
      observers.add(new Observer(listener, name, sender));
    }
  }

  public static void removeObserver(NotificationListener listener) {
    remove(listener, null, null);
  }

  public static void removeObserver(NotificationListener listener, String name) {
    remove(listener, name, null);
  }

  public static void removeObserver(NotificationListener listener, Object sender) {
    remove(listener, null, sender);
  }

  public static void removeObserver(NotificationListener listener, String name, Object sender) {
    remove(listener, name, sender);
  }

  private static void remove(NotificationListener listener, String name, Object sender) {
    synchronized (observers) {
      // Walks backward so that removing index i does not shift the entries still to be checked.
      for (int i = observers.size() - 1; i >= 0; i--) {
        if (observers.get(i).matches(listener, name, sender)) {
          observers.remove(i);
        }
      }
    }
  }

  public static void postNotification(String name, Bundle extras, Object sender) {
    final Notification notification = new Notification(name, extras, sender);
    synchronized (observers) {
      if (mainHandler == null) {
        mainHandler = new Handler(Looper.getMainLooper());
      }
    }
    // Posted even when already on the main thread, so a listener is never called inside the
    // poster's own call.
    mainHandler.post(new Runnable() {
      @Override
      public void run() {
        deliver(notification);
      }
    });
  }

  private static void deliver(Notification notification) {
    List<Observer> targets = new ArrayList<>();
    synchronized (observers) {
      // Example: a listener is added for "saved" with no sender and again for "saved" with sender
      // S. A post of "saved" by S matches both, but listening keeps only the first in list order,
      // so the listener is called once. A post by any other sender matches only the first
      // registration.
      for (Observer observer : observers) {
        if (observer.name.equals(notification.name)
            && (observer.sender == null || observer.sender == notification.sender)
            && !listening(targets, observer.listener)) {
          targets.add(observer);
        }
      }
    }
    for (Observer target : targets) {
      synchronized (observers) {
        // contains compares Observer objects by identity, since Observer does not override equals.
        // A registration removed by an earlier callback is therefore skipped even if the same
        // listener was added again, because that creates a new Observer. Registrations added
        // during this loop are not in targets and wait for the next post.
        if (!observers.contains(target)) {
          continue;
        }
      }
      target.listener.onNotification(notification);
    }
  }

  private static boolean listening(List<Observer> targets, NotificationListener listener) {
    for (Observer target : targets) {
      if (target.listener == listener) {
        return true;
      }
    }
    return false;
  }
}
