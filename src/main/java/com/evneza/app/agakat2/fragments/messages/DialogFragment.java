/*
 * Shows a private conversation with one companion: a reversed message list backed by a
 * MessageThreadFeed from DataStore, a pull to refresh that loads the next page, and an input field
 * whose send button adds the message locally before sending it to the server. The companion
 * arrives as a serializable argument. onCreate resolves the feed, and onCreateView builds the view
 * once, observes the feed's loading events and reloads it. Finished loads refresh the adapter and
 * the empty hint, and a received private message from this companion loads earlier entries through
 * loadPrevious; that second subscription exists only between onResume and onPause. The options
 * menu deletes the whole conversation after confirmation, then leaves the screen and reports the
 * deletion.
 */
package com.evneza.app.agakat2.fragments.messages;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.BaseFeed;
import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.data.MessageThreadFeed;
import com.evneza.app.agakat2.data.model.ErrorWrapper;
import com.evneza.app.agakat2.data.model.v3.Author;
import com.evneza.app.agakat2.data.model.v3.EntityWrap;
import com.evneza.app.agakat2.data.model.v3.Message;
import com.evneza.app.agakat2.dialog.AgakatDialogFragment;
import com.evneza.app.agakat2.fragments.AgakatBaseFragment;
import com.evneza.app.agakat2.utils.AgakatUtils;
import com.evneza.app.agakat2.utils.FontsManager;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.utils.UserNotifier;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.agakat2.utils.net.ApiResponseHandler;
import com.evneza.app.agakat2.utils.net.PacketReader;
import com.evneza.app.agakat2.utils.net.WebServiceManager;
import com.evneza.app.agakat2.view.AgakatCommentInputField;
import com.evneza.app.agakat2.view.adapters.PrivateDialogAdapter;
import com.evneza.app.dsglib.ConnectionManager;
import com.evneza.app.dsglib.Log;
import com.evneza.app.dsglib.Utils;
import com.evneza.app.dsglib.notifications.Notification;
import com.evneza.app.dsglib.notifications.NotificationCenter;
import com.evneza.app.dsglib.notifications.NotificationListener;
import com.evneza.app.dsglib.receiver.SimpleResponseHandler;

import java.io.IOException;

/**
 * Private dialog fragment is representing chat with another agakat user
 */
public class DialogFragment extends AgakatBaseFragment implements NotificationListener {
    private RecyclerView messageList;

    private EditText messageInput;
    private PrivateDialogAdapter messageAdapter;
    /**
     * Kept for the fragment's lifetime, so later onCreateView calls return the same views and
     * adapter instead of rebuilding them.
     */
    private View rootView;
    private SwipeRefreshLayout refreshLayout;

    private View emptyView;

    /**
     * The adapter is built on this same feed, so every change made here through addFirst, replace
     * or remove is what the list displays.
     */
    MessageThreadFeed messageThread;
    Author companion;

    public static DialogFragment newInstance(Author companion) {
        DialogFragment fragment = new DialogFragment();
        Bundle arguments = new Bundle();

        arguments.putSerializable("companion_key", companion);

        fragment.setArguments(arguments);
        // FAB visibility and toolbar colour are configured on the instance before it is attached.
        fragment.setFabHidden(true);
        fragment.setToolbarColorDefault();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        companion = (Author)getArguments().getSerializable("companion_key");
        messageThread = DataStore.getMessageThreadFeed(companion.getId());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view is inflated only while rootView is null, which happens once per instance; later
        // calls return the existing view after removeFromParent is given a chance to detach it, so
        // the observer registration and reload below also run once.
        if (!AgakatUtils.removeFromParent(rootView)) {
            if(rootView == null) {
                rootView = inflater.inflate(R.layout.fragment_message_dialog, container, false);

                refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
                refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The spinner started by the swipe is stopped in onNotification when the
                        // load finishes or finds no connection.
                        messageThread.loadNextPage();
                    }
                });
                refreshLayout.setColorSchemeResources(R.color.color_primary);
                messageList = (RecyclerView) rootView.findViewById(R.id.message_list);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
                // With a reversed layout the first item sits at the bottom, next to the input
                // field, which is where addFirst places a newly sent message.
                layoutManager.setReverseLayout(true);
                messageList.setLayoutManager(layoutManager);

                emptyView = rootView.findViewById(R.id.empty_view);

                AgakatCommentInputField inputField = (AgakatCommentInputField)rootView.findViewById(R.id.comment_input_field);
                inputField.setBackgroundColor(getResources().getColor(R.color.common_background_gray));
                messageInput = inputField.getInputTextView();
                View sendButton = inputField.getSendButton();
                sendButton.setOnClickListener(new SendMessageButtonListener());

                messageAdapter = new PrivateDialogAdapter(messageThread);

                // The observer is registered before reload, so the completion of this first load
                // reaches onNotification.
                NotificationCenter.addObserver(this, "data_loading_event", messageThread);
                messageThread.reload();

                messageList.setAdapter(messageAdapter);

                FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_light"), rootView);
                FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_regular"), emptyView.findViewById(R.id.no_messages_hint));
                inputField.setVisibility(View.VISIBLE);
            }
            return rootView;
        }
        return rootView;
    }

    @Override
    public final void onNotification(Notification notification) {
        // Events are ignored while the fragment is not added.
        if(isAdded()) {
            switch (notification.name) {
                case "data_loading_event":
                    if(BaseFeed.LoadingResult.isLoadFinished(notification.extras)) {
                        // The empty hint appears only when the thread is empty and the companion
                        // equals the fixed author from getCurrentUser; for any other companion it
                        // stays hidden even with no messages.
                        emptyView.setVisibility(messageThread.isEmpty() && DialogFragment.isCurrentUser(companion) ? View.VISIBLE : View.GONE );
                        messageAdapter.notifyDataSetChanged();
                        refreshLayout.setRefreshing(false);
                    } else if(BaseFeed.LoadingResult.isNoConnection(notification.extras)) {
                        refreshLayout.setRefreshing(false);
                    } else {
                        Log.error("AgakatApp", "Unknown loading state");
                    }
                    break;

                case "private_message_received":
                    // Messages from other users are ignored, and a match loads entries through
                    // loadPrevious.
                    if(companion.getId().equals(notification.extras.getString("user_id"))) {
                        messageThread.loadPrevious();
                    }
                    break;
            }
        }
    }

    private class SendMessageButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            final String messageText = messageInput.getText().toString();
            // Only a completely empty input is ignored; text made only of spaces passes this check
            // and is sent.
            if(messageText.length() == 0) {
                return;
            }

            // A blocked companion or a missing connection shows an error and returns before
            // anything is added to the thread.
            if(companion.isInMyBlacklist()) {
                UserNotifier.getInstance().notifyUserDelayed(R.string.user_is_blocked_cannot_write, R.string.error_title);
                return;
            } else if(!ConnectionManager.isConnected()) {
                UserNotifier.getInstance().notifyUserDelayed(R.string.error_on_connecting, R.string.error_title);
                return;
            }

            // The message is added to the thread before the server answers: it is authored by the
            // current user, marked read, timestamped in seconds, inserted at the front, and the
            // input is cleared. On success it is swapped for the server's copy; on failure it is
            // removed and its text put back.
            final Message message = new Message();
            message.setAuthor(UserProfileManager.getCurrentUser());
            message.setRead(true);
            message.setRecipient(companion);
            message.setTime(System.currentTimeMillis() / 1000);
            message.setText(messageText);
            messageThread.addFirst(message);
            messageAdapter.notifyItemInserted(messageThread.indexOf(message));
            messageInput.setText("");
            emptyView.setVisibility(View.GONE);

            WebServiceManager.sendMessage(companion.getId(), messageText,
                new ApiResponseHandler<EntityWrap<Message>>(
                        PacketReader.wrapperJavaType(EntityWrap.class, Message.class)) {

                @Override
                public void onSuccess() {
                    if(result != null) {
                        // If the server returns no entity, the locally built message stays in the
                        // thread as it is.
                        messageThread.replace(message, result.getEntity());
                    }
                }
                @Override
                public void onFailure() {
                    // The optimistic message is removed and the full list redrawn, and the text is
                    // restored so the user can send it again.
                    messageThread.remove(message);
                    messageAdapter.notifyDataSetChanged();
                    messageInput.setText(message.getText());
                    Utils.hideProgress();
                    Log.error("AgakatApp", "[ContextMessageFragment] Failed to send message! " + error.getMessage());

                    // Only a 400 response is parsed. Codes 150, 151 and 185 each show their own
                    // message and return, while any other code, an unreadable body or another
                    // status falls through to the generic error dialog.
                    if (statusCode == 400) {
                        try {
                            ErrorWrapper errorWrapper = PacketReader.readError(body);
                            if(errorWrapper.getCode() == 150) {
                                UserNotifier.getInstance().notifyUserDelayed(R.string.user_is_blocked_cannot_write, R.string.error_title);
                                return;
                            } else if(errorWrapper.getCode() == 151) {
                                UserNotifier.getInstance().notifyUserDelayed(R.string.user_is_blocked_me, R.string.error_title);
                                return;
                            } else if (185 == errorWrapper.getCode()) {
                                UserNotifier.getInstance().notifyUserDelayed(R.string.message_is_empty, R.string.error_title);
                                return;
                            }
                        } catch (IOException e) {
                            Log.debug("AgakatApp", "[DialogFragment] Unknown error package received!");
                        }
                    }

                    UserNotifier.getInstance().notifyUserOnDismiss(R.string.error_unknown_error, R.string.error_title, (DialogInterface.OnDismissListener) null);
                }
            });
        }
    }

    @Override
    public final int getDefaultPageLimit() {
        // Returns a fixed limit of 16.
        return 16;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This subscription lasts only while the screen is resumed; the loading-event observer
        // added in onCreateView is not removed here.
        NotificationCenter.addObserver(this,
                "private_message_received");
    }

    @Override
    public void onPause() {
        super.onPause();
        NotificationCenter.removeObserver(this,
                "private_message_received");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_private_dialog, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case R.id.action_delete_dialog:

                AgakatDialogFragment.Builder builder = new AgakatDialogFragment.Builder(getActivity())
                        .setTitle(R.string.dialog_delete_caption);
                // The confirmation text is formatted with the companion's name.
                builder.message = getActivity().getString(R.string.message_delete_dialog, companion.getName());
                final AgakatDialogFragment dialog = builder
                        .setPositiveText(R.string.delete)
                        .setDefaultNegativeText()
                        .setButtonsVisible(true)
                        .create();
                // The positive button starts deleting the dialog through DeleteDialogListener.
                dialog.positiveListener = new DeleteDialogListener(this);
                dialog.show(getActivity().getSupportFragmentManager(), "NotifyUser");
                break;

            default:
                // Any other item is handled by the base class, and its answer is returned.
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    /**
     * Each call builds a new Author with a fixed name and id, so isCurrentUser's result depends on
     * how Author.equals compares authors.
     */
    public static Author getCurrentUser() {
        Author currentUser = new Author();
        currentUser.setName("example_team");
        currentUser.setId("531ee145dbcedbd9408b4c23");
        return currentUser;
    }

    public static boolean isCurrentUser(Author author) {
        return getCurrentUser().equals(author);
    }

    /**
     * Holds the fragment so that the confirmation can send the deletion for the companion's id,
     * passing an empty string as the second argument, and hand the reply to
     * DeletedResponseHandler.
     */
    static class DeleteDialogListener implements AgakatDialogFragment.OnClickListener {
        final DialogFragment dialogFragment;

        DeleteDialogListener(DialogFragment dialogFragment) {
            this.dialogFragment = dialogFragment;
        }

        @Override
        public final void onButtonClick(DialogInterface dialogInterface, String s, int i) {
            WebServiceManager.deleteMessage(this.dialogFragment.companion.getId(), "",
                    new DeletedResponseHandler(this));
        }
    }

    /**
     * After the deletion succeeds, if the screen is still attached: for the fixed author as the only
     * back stack entry, this goes to the home screen, otherwise it goes back. Then an info dialog names
     * the companion.
     */
    static class DeletedResponseHandler extends SimpleResponseHandler {
        /**
         * The fragment is reached through this listener's dialogFragment field.
         */
        final DeleteDialogListener listener;
    
        DeletedResponseHandler(DeleteDialogListener that) {
            super();
            this.listener = that;
        }

        @Override
        public final void onSuccess() {
            super.onSuccess();
            // If the fragment has no activity any more, nothing happens: no navigation and no info
            // dialog.
            if(this.listener.dialogFragment.getActivity() == null)
                return;
            if(DialogFragment.isCurrentUser(this.listener.dialogFragment.companion) &&
                    this.listener.dialogFragment.getActivity().getSupportFragmentManager().getBackStackEntryCount() == 1) {
                UiNavigator.showHomeScreen(this);
            } else {
                UiNavigator.goBack(this);
            }
            UserNotifier.getInstance().showInfoDialog(this.listener.dialogFragment.getActivity().getString(R.string.message_delete_dialog_ok,
                    this.listener.dialogFragment.companion.getName()), null, 0);
        }
    }
}
