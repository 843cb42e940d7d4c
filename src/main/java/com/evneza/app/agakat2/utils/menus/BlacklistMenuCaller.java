/*
 * Menu entry that blacklists or unblacklists one author. Unblacklisting calls the web service at
 * once, while blacklisting first shows a confirmation dialog whose positive button goes through
 * BlacklistConfirmListener. Both requests report to the same response handler, which flips the
 * author's local flag on success and tells the user the new state. setFragment must run before an
 * item is selected or a success arrives, since both read the context it stores. Only the author
 * survives parcelling, so the context must be set again after restore.
 */
package com.evneza.app.agakat2.utils.menus;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.model.v3.Author;
import com.evneza.app.agakat2.data.model.v3.EntityWrap;
import com.evneza.app.agakat2.dialog.AgakatDialogFragment;
import com.evneza.app.agakat2.utils.UserNotifier;
import com.evneza.app.agakat2.utils.net.ApiResponseHandler;
import com.evneza.app.agakat2.utils.net.PacketReader;
import com.evneza.app.agakat2.utils.net.WebServiceManager;
import com.evneza.app.dsglib.receiver.HttpResponseHandler;

/**
 * Blacklist menu caller.
 *
 */
public class BlacklistMenuCaller implements MenuCaller {

  /**
   * Shared with BlacklistConfirmListener, which reads its id when the user confirms.
   */
  final Author author;
  private Context context;

  /**
   * One handler serves both the blacklist and the unblacklist requests, so it toggles the flag
   * rather than setting it.
   */
  final HttpResponseHandler blacklistHandler = new ApiResponseHandler<EntityWrap<Boolean>>(
      PacketReader.wrapperJavaType(EntityWrap.class, Boolean.class)) {
    @Override public void onSuccess() {
      // Flipping matches the request that was sent: a blacklist request is only sent while the
      // flag is false, and an unblacklist request only while it is true.
      author.setInMyBlacklist(!author.isInMyBlacklist());
      UserNotifier.getInstance()
          .showInfoDialog(context.getString(author.isInMyBlacklist() ?
              R.string.blacklist_alert_blacklisted : R.string.blacklist_alert_unblacklisted,
              author.getName()),
              null, 0);
    }

    @Override public void onFailure() {
      // An API error with code 426 gets the blacklist-specific message; any other failure,
      // including one with no API error, gets the generic message.
      if (apiError != null && apiError.getCode() == 426) {
        UserNotifier.getInstance().notifyUserInfoWithTitle(R.string.blacklist_error, 1);
      } else {
        UserNotifier.getInstance().notifyUserInfoWithTitle(R.string.something_went_wrong, 0);
      }
    }
  };

  public BlacklistMenuCaller(Author author) {
    this.author = author;
  }

  @Override public void inflateMenu(Menu menu, MenuInflater menuInflater) {
    menuInflater.inflate(R.menu.menu_blacklist, menu);
  }

  @Override public void prepareMenu(Menu menu) {
    final MenuItem menuItem = menu.findItem(R.id.menu_item_blacklist);
    // The title names the action a tap will perform, which is the opposite of the current state.
    if (menuItem != null) {
      menuItem.setTitle(author.isInMyBlacklist() ? R.string.blacklist_menu_unblacklist
          : R.string.blacklist_menu_blacklist);
    }
  }

  @Override public boolean onItemSelected(MenuItem menuItem) {
    boolean selected = true;
    // Returns true only for the blacklist item, so other callers can handle other ids.
    if (menuItem.getItemId() == R.id.menu_item_blacklist) {
      if (author.isInMyBlacklist()) {
        WebServiceManager.unblacklistUser(author.getId(), blacklistHandler);
      } else {
        UserNotifier notifier = UserNotifier.getInstance();
        String message = context.getString(R.string.blacklist_alert_message, author.getName());
        String title = context.getString(R.string.blacklist_alert_title);
        String positiveText = context.getString(R.string.blacklist_alert_yes);
        BlacklistConfirmListener listener = new BlacklistConfirmListener(this);
        // The dialog is hosted by the notifier's activity, so that activity must be set before
        // this point.
        if (notifier.activity == null) {
          throw new AssertionError(
              "Context must be set at this point, probably you didn't call setContext from activity?");
        }
        AgakatDialogFragment.Builder builder = new AgakatDialogFragment.Builder(notifier.activity);
        builder.title = title;
        builder.message = message;
        builder.positiveText = positiveText;
        AgakatDialogFragment dialog = builder.create();
        dialog.positiveListener = listener;
        dialog.negativeListener = null;
        dialog.show(notifier.activity.getSupportFragmentManager(), "NotifyUserWithConfirm");
      }
    } else {
      selected = false;
    }

    return selected;
  }

  @Override public void setFragment(Fragment fragment) {
    // Only the activity is kept; the dialog strings and the success message are read from it.
    this.context = fragment.getActivity();
  }

  @Override public int describeContents() {
    return 0;
  }

  @Override public void writeToParcel(Parcel dest, int flags) {
    // The author is written as a Serializable and read back by the Parcel constructor; the context
    // is not written.
    dest.writeSerializable(this.author);
  }

  public BlacklistMenuCaller(Parcel in) {
    this.author = (Author) in.readSerializable();
  }

  public static final Parcelable.Creator<BlacklistMenuCaller> CREATOR
      = new Parcelable.Creator<BlacklistMenuCaller>() {
    @Override public BlacklistMenuCaller createFromParcel(Parcel source) {
      return new BlacklistMenuCaller(source);
    }

    @Override public BlacklistMenuCaller[] newArray(int size) {
      return new BlacklistMenuCaller[size];
    }
  };
}
