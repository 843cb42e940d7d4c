/*
 * Adds a report option to a user's profile menu and sends the chosen complaint reasons for the
 * wrapped author to the server. inflateMenu loads the menu, and onItemSelected builds a checkable
 * dialog of three reasons. The dialog's send button passes the checked ids to
 * WebServiceManager.reportUser and shows the outcome through UserNotifier. Only the author
 * survives parceling, so setFragment must be called again before an item is selected, because the
 * dialog needs the fragment's activity.
 */
package com.evneza.app.agakat2.utils.menus;

import android.content.DialogInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.util.SparseIntArray;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.model.ErrorWrapper;
import com.evneza.app.agakat2.data.model.v3.Author;
import com.evneza.app.agakat2.dialog.AgakatDialogFragment;
import com.evneza.app.agakat2.utils.UserNotifier;
import com.evneza.app.agakat2.utils.net.PacketReader;
import com.evneza.app.agakat2.utils.net.WebServiceManager;
import com.evneza.app.agakat2.view.menu.adapters.ComplaintsAdapter;
import com.evneza.app.dsglib.receiver.HttpResponseHandler;

import java.io.IOException;

public class UserProfileMenuCaller implements MenuCaller {

    /**
     * Author whose id is reported; it is the only state written to the Parcel.
     */
    final Author author;
    public UserProfileMenuCaller(Author author) {
        this.author = author;
    }
    /**
     * Host fragment, supplied through setFragment and not parceled. It is null after recreation
     * from a Parcel until setFragment runs, and the report branch dereferences it.
     */
    private Fragment fragment;

    @Override public final void inflateMenu(Menu menu, MenuInflater mi) {
        mi.inflate(R.menu.menu_profile, menu);
    }

    /**
     * Left empty, so the inflated items show unchanged.
     */
    @Override public final void prepareMenu(Menu menu) {}

    /**
     * Handles only the report item and returns true for it. Any other id returns false, so the
     * menu event stays unconsumed here.
     */
    @Override public final boolean onItemSelected(MenuItem item) {
        boolean result = false;
        int id = item.getItemId();
        if (id == R.id.menu_report) {
            // complaint text resource -> reason id
            SparseIntArray data = new SparseIntArray(3);
            data.append(R.string.complaint_spam,      1);
            data.append(R.string.complaint_offensive, 4);
            data.append(R.string.complaint_unpleasant,5);
            // The adapter receives the resource-to-reason map and supplies the rows the user
            // checks.
            ComplaintsAdapter adapter = new ComplaintsAdapter(fragment.getActivity(), data);
            AgakatDialogFragment.Builder builder = new AgakatDialogFragment.Builder(fragment.getActivity())
                    .setTitle(R.string.complaint_title)
                    .setMessage(R.string.complaint_description);
            builder.listAdapter = adapter;
            final AgakatDialogFragment dialogFragment = builder
                    .setPositiveText(R.string.btn_send)
                    .create();
            // The listener is attached after create() and reads the dialog's list when the send
            // button is pressed, which is why dialogFragment is final and captured here.
            dialogFragment.positiveListener = new AgakatDialogFragment.OnClickListener() {
                @Override
                public void onButtonClick(DialogInterface dialog, String buttonText, int buttonId) {
                    // Checked rows are read as adapter item ids, so the values sent as reasons are
                    // whatever ids ComplaintsAdapter reports for those rows.
                    long[] reasons = dialogFragment.listView.getCheckedItemIds();
                    // With nothing checked, no request is made and the user gets the noSelection
                    // message instead.
                    if (reasons.length == 0) {
                        UserNotifier.getInstance()
                                .notifyUserOnDismiss(R.string.noSelection,
                                        R.string.bt_ok,
                                        (DialogInterface.OnDismissListener) null);
                    } else {
                        // Sends the author's id with every checked reason in a single request.
                        WebServiceManager.reportUser(author.getId(), reasons, new HttpResponseHandler() {
                            @Override
                            public void onSuccess() {
                                super.onSuccess();
                                UserNotifier.getInstance().notifyUserOnDismiss(
                                        R.string.complaint_success_message
                                        , R.string.complaint_success_title
                                        , (DialogInterface.OnDismissListener) null
                                );
                            }

                            @Override
                            public void onFailure() {
                                super.onFailure();
                                try {
                                    // On failure the response body is parsed as the server's error
                                    // packet. Code 89 gets its own message, and any other code
                                    // falls through to the generic one.
                                    ErrorWrapper errorWrapper = PacketReader.readError(body);
                                    if (errorWrapper.getCode() == 89) {
                                        UserNotifier.getInstance().notifyUserOnDismiss(
                                                R.string.complaint_fail_title
                                                , R.string.bt_ok
                                                , (DialogInterface.OnDismissListener) null
                                        );
                                    } else {
                                        UserNotifier.getInstance().notifyUserOnDismiss(
                                                R.string.complaintFailed
                                                , R.string.bt_ok
                                                , (DialogInterface.OnDismissListener) null
                                        );
                                    }
                                } catch (IOException e) {
                                    // An error body that cannot be parsed is treated like any
                                    // other failure and shows the generic complaint message.
                                    UserNotifier.getInstance().notifyUserOnDismiss(
                                            R.string.complaintFailed
                                            , R.string.bt_ok
                                            , (DialogInterface.OnDismissListener) null
                                    );
                                }
                            }
                        });
                    }
                }
            };
            // Shown through the host activity's support fragment manager under the tag
            // "NotifyUser".
            dialogFragment.show(fragment.getActivity().getSupportFragmentManager(), "NotifyUser");

            result = true;
        }
        return result;
    }

    /**
     * Must run before onItemSelected, since the report branch reads fragment.getActivity().
     */
    @Override public final void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The author is written with writeSerializable, so it must be Serializable; the Parcel
        // constructor below reads it back.
        dest.writeSerializable(this.author);
    }

    /**
     * Restores only the author; fragment stays null here.
     */
    public UserProfileMenuCaller(Parcel in) {
        this.author = (Author) in.readSerializable();
    }

    /**
     * Creator required by Parcelable; it rebuilds instances through the Parcel constructor.
     */
    public static final Parcelable.Creator<UserProfileMenuCaller> CREATOR = new Parcelable.Creator<UserProfileMenuCaller>() {
        @Override
        public UserProfileMenuCaller createFromParcel(Parcel source) {
            return new UserProfileMenuCaller(source);
        }

        @Override
        public UserProfileMenuCaller[] newArray(int size) {
            return new UserProfileMenuCaller[size];
        }
    };
}
