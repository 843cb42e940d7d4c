/*
 * Shows the current user's avatar, name, chosen auto-post phototrek and a Facebook auto-publish
 * toggle, and sends changes when the screen pauses. onCreate copies the saved trek and the user's
 * Facebook social entry into fields. onViewCreated fills the views and lets the user pick or clear
 * a trek and flip the toggle, all without network calls. onPause then pushes the Facebook export
 * choice, if that entry exists, and the trek when it differs from the saved one.
 * updatePhototrekView keeps the trek label and remove button in step with the phototrek field.
 */
package com.evneza.app.agakat2.fragments;

import android.os.Bundle;
import android.support.v4.util.ArraySet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.model.v3.Author;
import com.evneza.app.agakat2.data.model.v3.ExtendedAuthor;
import com.evneza.app.agakat2.data.model.v3.Phototrek;
import com.evneza.app.agakat2.utils.AgakatUtils;
import com.evneza.app.agakat2.utils.FontsManager;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.agakat2.utils.net.WebServiceManager;
import com.evneza.app.dsglib.receiver.SimpleResponseHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class AutopublicationSettingsFragment extends AgakatBaseFragment
{
    /**
     * Package-private so the view binder in this package can assign and clear these views.
     */
    ImageView           avatarView;
    TextView            userNameView;

    TextView            phototrekNameView;
    View                removePhototrekView;
    CheckedTextView     facebookPublicationView;

    /**
     * Pending trek selection, where null means none; it starts as the saved trek and is compared
     * with it again in onPause.
     */
    Phototrek phototrek;
    /**
     * The first social entry whose id is "facebook", or null when the user has none or there is no
     * current user; it gates the toggle and the export request.
     */
    private Author.Social facebookSocial;

    public static AutopublicationSettingsFragment newInstance()
    {
        return new AutopublicationSettingsFragment();
    }

    public AutopublicationSettingsFragment()
    {
        resetArguments();
    }

    @Override public void onCreate(Bundle savedState)
    {
        super.onCreate(savedState);

        ExtendedAuthor user = UserProfileManager.getCurrentUser();

        if (user != null) {
            phototrek = user.getSettings().mAutoPostTrek;
            // Stops at the first match, so a later duplicate facebook entry is ignored.
            for (Author.Social social: user.getSocial()) {
                if ("facebook".equals(social.getSocialId())) {
                    facebookSocial = social;
                    break;
                }
            }
        }
    }

    /**
     * Kept across view re-creation so the same hierarchy can be returned again.
     */
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflation, binding and font setup run only while rootView is null; an existing rootView
        // is passed to removeFromParent and returned without binding again.
        if (!AgakatUtils.removeFromParent(rootView) && rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_autopublication_settings, container, false);
            ButterKnife.bind(this, rootView);
            FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_light"), rootView);
            // Applied after the tree-wide light face, targeting just the two name views.
            FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_regular"), userNameView, phototrekNameView);
        }
        return rootView;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.btn_arrow_back).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                UiNavigator.goBack(AutopublicationSettingsFragment.this);
            }
        });

        view.findViewById(R.id.btn_edit_profile).setVisibility(View.VISIBLE);

        ExtendedAuthor user = UserProfileManager.getCurrentUser();
        // With no user, an empty URL and an empty name are shown.
        AgakatUtils.loadImage(this, user == null ? "" : user.getImageUrl(), avatarView);
        userNameView.setText(user == null? "" : user.getName());

        updatePhototrekView();
        phototrekNameView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                final AutopublicationSettingsFragment fragment = AutopublicationSettingsFragment.this;

                EditPhotowriteTreksDialogFragment dialog =
                    EditPhotowriteTreksDialogFragment.newInstance(EditPhotowriteTreksDialogFragment.SelectMode.SINGLE);

                // Capacity is 0 or 1, matching whether a trek is already chosen.
                Set<Phototrek> selected = new ArraySet<>(fragment.phototrek == null ? 0 : 1);
                if (fragment.phototrek != null) {
                    selected.add(fragment.phototrek);
                }
                // single selection mode keeps only one trek
                if (dialog.selectMode == EditPhotowriteTreksDialogFragment.SelectMode.SINGLE && selected.size() > 1) {
                    Phototrek first = selected.iterator().next();
                    selected.clear();
                    selected.add(first);
                }
                dialog.selected = selected;
                // initial is a separate set, so edits to selected leave it unchanged.
                dialog.initial = new ArraySet<>(selected);
                dialog.listener = new EditPhotowriteTreksDialogFragment.OnConfirmListener() {
                        @Override
                        public void onConfirm(Set<Phototrek> phototreks) {
                            ExtendedAuthor user = UserProfileManager.getCurrentUser();
                            // When the dialog returns the saved trek plus another, the saved one
                            // is dropped so the new one wins; e.g. saved A and result {A, B} give
                            // B. The set must hold at least one trek, since next() is read below.
                            if (phototreks.size() > 1 && user != null) {
                                phototreks.remove(user.getSettings().mAutoPostTrek);
                            }
                            fragment.phototrek = phototreks.iterator().next();
                            fragment.updatePhototrekView();
                        }
                    };
                dialog.show(fragment.getActivity().getSupportFragmentManager(), null);
            }
        });

        removePhototrekView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Only clears the local choice; the server hears of it in onPause.
                phototrek = null;
                updatePhototrekView();
            }
        });

        facebookPublicationView.setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                facebookPublicationView.toggle();
            }
        });

        // Disabled without a Facebook entry, and then shown unchecked.
        facebookPublicationView.setEnabled(facebookSocial != null);
        facebookPublicationView.setChecked(facebookSocial != null && facebookSocial.getAutoExport().photo());
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Sends the trek change; it runs right away or once the export request starts.
        final Runnable onPrepareDone = new Runnable() {
            @Override public void run()
            {
                final AutopublicationSettingsFragment fragment = AutopublicationSettingsFragment.this;

                ExtendedAuthor user = UserProfileManager.getCurrentUser();
                // Compares by reference, so only a different object, including null versus a trek,
                // triggers a request.
                if (user == null || user.getSettings().mAutoPostTrek == fragment.phototrek) {
                    return;
                }

                // phototrek is read from the field here and again in onSuccess, so the stored
                // value is whatever the field holds at that later moment.
                WebServiceManager.autopostPhototrek(phototrek, new SimpleResponseHandler()
                {
                    @Override public void onSuccess()
                    {
                        super.onSuccess();

                        ExtendedAuthor user = UserProfileManager.getCurrentUser();
                        if (user != null) {
                            // Local settings change only after the server accepts, so a failed
                            // request leaves the saved trek as it was.
                            user.getSettings().setAutoPostTrek(phototrek);
                            UserProfileManager.updateUser(user);
                        }
                    }
                });
            }
        };

        if (facebookSocial == null) {
            onPrepareDone.run();
        } else {
            List<String> networks = new ArrayList<>();
            // The toggle state is written into the Facebook entry before sending, so the local
            // model changes even if the request fails.
            facebookSocial.getAutoExport().setPhoto(facebookPublicationView.isChecked());
            // The list holds the Facebook id when checked and is empty when not; it is sent in
            // both cases.
            if (facebookSocial.getAutoExport().photo()) {
                networks.add(facebookSocial.getSocialId());
            }

            WebServiceManager.autoExportSocial(networks, new SimpleResponseHandler()
            {
                @Override
                public void onStart()
                {
                    super.onStart();
                    // The trek request starts from onStart, not after export success, so the two
                    // requests proceed independently.
                    onPrepareDone.run();
                }

                @Override public void onSuccess()
                {
                    super.onSuccess();
                    // Re-stores the current user after the export succeeds.
                    UserProfileManager.updateUser(UserProfileManager.getCurrentUser());
                }
            });
        }
    }

    /**
     * Must run after binding, since it touches both views; a null trek clears the label and hides
     * the remove button.
     */
    final void updatePhototrekView()
    {
        if (phototrek == null) {
            phototrekNameView.setText("");
            removePhototrekView.setVisibility(View.GONE);
        } else {
            phototrekNameView.setText(phototrek.getTitle());
            removePhototrekView.setVisibility(View.VISIBLE);
        }
    }
}
