/*
 * Lets the user fill in a caption, description and open/closed mode for a phototrek and send it to
 * the server. With an empty id it creates a new phototrek from the currently selected photowrites;
 * otherwise it saves changes to an existing one. The phototrek arrives through the argument
 * bundle, is loaded in onCreate and shown in onViewCreated. The caption watcher and mode dialog
 * edit it in place, and submit copies the inputs into it. The dirty flag links submit with
 * runTask: onResume raises it and submit clears it, so the unsaved-data prompt only appears while
 * edits may be pending. A successful save clears the shared selected-photowrites feed and
 * navigates back.
 */
package com.evneza.app.agakat2.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import bolts.Task;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.data.PhototreksFeed;
import com.evneza.app.agakat2.data.PhotowriteFeed;
import com.evneza.app.agakat2.data.model.v3.Phototrek;
import com.evneza.app.agakat2.data.model.v3.ResponsePhototrek;
import com.evneza.app.agakat2.dialog.AgakatDialogFragment;
import com.evneza.app.agakat2.fragments.feeds.PhotowritesFeedFragment;
import com.evneza.app.agakat2.utils.AgakatUtils;
import com.evneza.app.agakat2.utils.FontsManager;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.utils.UserNotifier;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.agakat2.utils.net.ApiResponseHandler;
import com.evneza.app.agakat2.utils.net.PacketReader;
import com.evneza.app.agakat2.utils.net.WebServiceManager;
import com.evneza.app.agakat2.view.adapters.PhotowritesFeedAdapter;
import com.evneza.app.dsglib.Log;
import com.evneza.app.dsglib.receiver.SimpleResponseHandler;

import java.io.IOException;

/**
 * Fragment used for creating and editing of the phototreks.
 */
public class CreatePhototrekFragment extends BasePublicationFragment {

    /**
     * The phototrek being edited. It is replaced with the server's copy after a successful create,
     * and DeletePhototrekResponseHandler reads it too.
     */
    public Phototrek phototrek;

    protected EditText captionInput;
    TextView modeLabel;
    TextView captionCounter;

    private View rootView;

    /**
     * True while the screen may hold unsaved edits; runTask shows its prompt only while this is
     * set.
     */
    public boolean dirty = true;

    private PhotowriteFeed feed;
    private PhotowritesFeedAdapter photowritesAdapter;

    /**
     * Caption limit read from resources in onCreate; a value of zero or less turns off trimming in
     * the caption watcher.
     */
    int maxCaptionLength;

    /**
     * Stores the phototrek under the key that onCreate reads back; a null phototrek makes onCreate
     * throw.
     */
    public static CreatePhototrekFragment newInstance(Phototrek phototrek) {
        CreatePhototrekFragment fragment = new CreatePhototrekFragment();

        Bundle args = new Bundle();
        args.putSerializable("ptreks_args_key", phototrek);
        fragment.setArguments(args);

        fragment.setRetainInstance(true);
        fragment.setToolbarColorDefault();
        // Set again after the toolbar default, so the fragment ends up retained either way.
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments take precedence over saved state, and newInstance always sets them, so the
        // saved-state branch only matters for an instance built some other way.
        Bundle securedArgs = getArguments();
        if (securedArgs != null) {
            this.phototrek = (Phototrek) securedArgs.getSerializable("ptreks_args_key");
        } else if (savedInstanceState != null) {
            this.phototrek = (Phototrek) savedInstanceState.getSerializable("ptreks_args_key");
        }

        // Index 0 is the open label and index 1 the closed one, matching the mode label and the
        // mode dialog.
        modeNames = getActivity().getResources().getStringArray(R.array.ptreks_privacy_labels);

        if (phototrek == null) {
            throw new AssertionError("Phototrek must be supplied from the outside");
        }

        maxCaptionLength = getActivity().getResources().getInteger(R.integer.default_title_limit);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-arms the unsaved-data prompt each time the fragment returns to the foreground,
        // including after a submit cleared it.
        dirty = true;
    }

    String[] modeNames;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reuses a view built on an earlier call, after detaching it from any old parent, so the
        // setup below runs once per instance.
        if (AgakatUtils.removeFromParent(rootView) || rootView != null) {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_create_pheototrek, container,
                false);

        RecyclerView feedView = (RecyclerView) rootView
                .findViewById(R.id.ptrek_photowrites_feed);

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        llm.setOrientation(OrientationHelper.HORIZONTAL);
        feedView.setLayoutManager(llm);

        // An empty id marks a phototrek not yet on the server, which is built from the user's
        // shared selection of photowrites; an existing one shows its own photowrites feed.
        if (phototrek.getId().isEmpty()) {
            feed = DataStore.getOwnSelectedPhotowritesFeed();
        } else {
            feed = DataStore.getSinglePhototrekFeed(phototrek.getId());
        }

        photowritesAdapter = new PhotowritesFeedAdapter(getActivity(), feed,
                1, 0, null);

        photowritesAdapter.setLoadingVisible(false);

        feedView.addItemDecoration(new PhotowritesFeedFragment.SmallFeedSpacesItemDecoration(photowritesAdapter));
        photowritesAdapter.defaultViewType = 22222;
        feedView.setAdapter(photowritesAdapter);

        modeLabel = (TextView) rootView.findViewById(R.id
                .phototrek_mode_label);
        modeLabel.setOnClickListener(new AddPwModeClickListener());

        FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_light"), rootView);
        FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_regular"),
                rootView.findViewById(R.id.button_publish_phototrek),
                rootView.findViewById(R.id.discard));
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        captionInput = (EditText) view.findViewById(R.id.et_caption);
        captionInput.addTextChangedListener(new CaptionTextChangeListener());
        // The remaining-characters counter is only visible while the caption has focus.
        captionInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                captionCounter.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            }
        });
        captionCounter = (TextView) view.findViewById(R.id.tv_caption_counter);

        // Null fields keep the layout's defaults; editText is the description input inherited from
        // the base fragment.
        if (phototrek.getTitle() != null) {
            captionInput.setText(phototrek.getTitle());
        }

        if (phototrek.getDescription() != null) {
            editText.setText(phototrek.getDescription());
        }

        modeLabel.setText(modeNames[phototrek.isOpen() ? 0 : 1]);
    }

    private class CaptionTextChangeListener implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Cut the overflowing characters just before the cursor
            if (s.length() > maxCaptionLength && maxCaptionLength > 0) {
                int sel = captionInput.getSelectionEnd();

                // With a limit of 10, a 12-character text and the cursor at 8, subPos is 6 and
                // characters 6 to 8 are removed, leaving the cursor at 6. With the cursor at 1,
                // subPos clamps to 0 and the first two characters go.
                int subPos = Math.max(0, sel - (s.length() - maxCaptionLength));

                // setText fires this watcher again; that nested call sees text within the limit,
                // so it only refreshes the counter and buttons.
                captionInput.setText(s.delete(subPos, subPos + s.length() - maxCaptionLength));
                captionInput.setSelection(subPos);
            }

            // Shows the characters left. When the limit is zero or less, no trimming happens and
            // this can go negative.
            captionCounter.setText(String.valueOf(maxCaptionLength - s.length()));
            updateButtons();
        }


    }

    @Override
    protected final void publish() {
        // Both actions go through submit. The flag is sent to the server as the draft parameter
        // and, on create, suppresses the published notice.
        submit(false);
    }

    @Override
    protected final void discard() {
        submit(true);
    }

    @Override
    protected final boolean canPublish() {
        // True only for a phototrek not yet on the server. It selects the create or update path in
        // submit and the unsaved-data message in runTask.
        return phototrek.getId().isEmpty();
    }

    @Override
    public final int getDefaultPageLimit() {
        return 16;
    }

    @Override
    protected final boolean isDraft() {
        return phototrek.isPublished();
    }

    @Override
    protected final boolean validate(boolean showNotification) {
        // Fails on an empty caption, or when there are neither selected photowrites nor a positive
        // photowrite count. Only the caption failure notifies the user, and only when asked to.
        if (captionInput.getText().toString().length() == 0) {
            if (showNotification)
                UserNotifier.getInstance().notifyInfoByResource(R.string.addptrek_ntf_caption_required, 0, 0);
            return false;
        } else if (DataStore.getOwnSelectedPhotowritesFeed().isEmpty() &&
                phototrek.getCount() <= 0) {
            return false;
        }
        return true;
    }

    @Override
    protected final boolean saveDraft() {
        return true;
    }

    private void submit(final boolean draft) {
        // Cleared first so that runTask resolves straight to true from here on, without prompting.
        dirty = false;
        phototrek.setTitle(captionInput.getText().toString());
        phototrek.setDescription(editText.getText().toString());
        phototrek.setAuthor(UserProfileManager.getCurrentUser());
        // The local copy is updated before the request, so the edits stay in DataStore even if the
        // server call fails.
        DataStore.updatePhototrek(phototrek);
        if(canPublish()) {

            // Create path: the response carries the server's phototrek, which replaces the local
            // one and is added to the user's own feed before its details are opened.
            WebServiceManager.savePhototrek(phototrek, DataStore.getOwnSelectedPhotowritesFeed()
                    .joinIds(), draft, canPublish(), new ApiResponseHandler<ResponsePhototrek>(ResponsePhototrek.class) {
                @Override
                public final void onSuccess() {
                    if (!draft) {
                        UserNotifier.getInstance().notifyInfoByResource(R.string.addptrek_ntf_ptrek_published, 0, 0);
                    }

                    phototrek = result.getPhototrek();
                    DataStore.getOwnPhototreksFeed().add(phototrek);
                    DataStore.updatePhototrek(phototrek);

                    navigateAfterSave(true);
                    super.onSuccess();
                }

                @Override
                public final void onFailure() {
                    super.onFailure();
                    handleErrorResponse(this.body, this.statusCode);
                }
            });
        } else {
            WebServiceManager.savePhototrek(phototrek, DataStore.getOwnSelectedPhotowritesFeed()
                    .joinIds(), draft, canPublish(), new SimpleResponseHandler() {
                @Override
                public final void onSuccess() {
                    PhototreksFeed feed;
                    // Update path: the phototrek is removed and re-added in the feed it belongs
                    // to, chosen by whether its author is the current user, so that feed holds the
                    // updated object.
                    if (UserProfileManager.isCurrentUser(phototrek.getAuthor())) {
                        feed = DataStore.getOwnPhototreksFeed();
                    } else {
                        feed = DataStore.getCoauthorPhototreksFeed();
                    }
                    feed.remove(phototrek);
                    DataStore.updatePhototrek(phototrek);
                    feed.add(phototrek);
                    navigateAfterSave(false);
                    UserNotifier.getInstance().notifyInfoByResource(R.string.addptrek_ptrek_successfully_saved, 0, 0);
                    super.onSuccess();
                }

                @Override
                public final void onFailure() {
                    super.onFailure();
                    handleErrorResponse(this.body, this.statusCode);
                }
            });
        }
    }

    /**
     * Only 400 responses carry an error packet to read; codes 97 and 172 get their own messages.
     * Other codes and non-400 statuses get the generic message. A body that cannot be parsed is
     * only logged, and the user sees nothing.
     */
    static void handleErrorResponse(byte[] body, int code) {
        if (code == 400) {
            try {
                switch (PacketReader.readError(body).getCode()) {
                    case 97:
                        UserNotifier.getInstance().notifyUser(R.string.editptrek_err_cannot_publish_message_display, R.string.o_mykonechnk);
                        break;
                    case 172:
                        UserNotifier.getInstance().notifyUser(R.string.ratepur_err_purchase_does_not_exist_message_display, R.string.ratepur_err_purchase_does_not_exist_message);
                        break;
                    default:
                        UserNotifier.getInstance().notifyUser(R.string.editptrek_err_uknown_message_display, R.string.o_mykonechnk);
                }
            } catch (IOException e) {
                Log.debug("AgakatApp", "[CreatePhototrekFragment] Unknown error package received!");
            }
        } else {
            UserNotifier.getInstance().notifyUser(R.string.editptrek_err_uknown_message_display, R.string.o_mykonechnk);
        }
    }

    /**
     * Clears the shared selection in both cases, so the next new phototrek starts empty. After a
     * create, two screens are popped and the saved phototrek's details are opened; after an
     * update, only one screen is popped.
     */
    final void navigateAfterSave(boolean success) {
        DataStore.getOwnSelectedPhotowritesFeed().clear();
        if(success) {
            UiNavigator.goBackBy(2, this);
            UiNavigator.showPhototrekDetails(phototrek, this);
        } else {
            UiNavigator.goBackBy(1, this);
        }
    }

    private class AddPwModeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Context context = getContext();
            final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>
                    (context, R
                            .layout.select_dialog_title,
                            R.id.dialogtitle);
            arrayAdapter.addAll(modeNames);
            final AlertDialog modeDialog = new AlertDialog.Builder(context).setAdapter(arrayAdapter,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Position 0 means open and 1 closed. The choice is written to the
                            // phototrek at once but reaches the server only on submit.
                            boolean open = which == 0;
                            modeLabel.setText(modeNames[open ? 0 : 1]);
                            phototrek.setOpen(open);
                            dialog.dismiss();
                        }
                    }).create();
            modeDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // Mark the currently selected mode in the list
                    modeDialog.getListView().getChildAt(phototrek.isOpen() ? 0 : 1)
                            .findViewById(R.id.item_marker).setVisibility(View.VISIBLE);
                }
            });
            modeDialog.show();
        }
    }

    @Override
    public final Task<Boolean> runTask(boolean remove, boolean update) {
        // With nothing unsaved, the task completes at once with true.
        if (!dirty) {
            return Task.forResult(true);
        }
        AgakatDialogFragment dialog = new AgakatDialogFragment.Builder(getActivity())
                .setTitle(R.string.common_alert_unsaved_data_title)
                .setMessage(canPublish() ? R.string.common_alert_unsaved_data_message : R.string
                        .common_alert_unsaved_data_message_edit)
                .setPositiveText(R.string.common_btn_yes)
                .setButtonsVisible(true)
                .create();

        // The task completes on the first of two events: the positive button yields true, and any
        // dismissal yields false. trySetResult does nothing if the button already set the result.
        final Task<Boolean>.TaskCompletionSource source = Task.create();

        dialog.positiveListener = new AgakatDialogFragment.OnClickListener() {
            @Override
            public void onButtonClick(DialogInterface dialog, String tag, int which) {
                source.setResult(which == DialogInterface.BUTTON_POSITIVE);
            }
        };
        dialog.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                source.trySetResult(false);
            }
        };

        dialog.show(getActivity().getSupportFragmentManager(), "NotifyUser");
        return source.getTask();
    }
}
