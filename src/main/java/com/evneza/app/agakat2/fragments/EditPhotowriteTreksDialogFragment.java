/*
 * Shows a full-screen picker of phototreks from two feeds, the user's own treks (primary) and
 * coauthored treks (secondary), and lists only the published ones. The inner adapter listens for
 * loading notifications from both feeds. It loads the primary feed first and starts the secondary
 * one only after the primary reports a failed, aborted or offline result. Scrolling near the end
 * pages whichever feed is not yet finished. Row positions are computed from the optional query row
 * and the two list sizes, so the click listener, getItemViewType and getView must agree on that
 * layout, and the confirmed set goes to OnConfirmListener.
 */
package com.evneza.app.agakat2.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.BaseFeed;
import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.data.PhototreksFeed;
import com.evneza.app.agakat2.data.model.v3.Phototrek;
import com.evneza.app.agakat2.dialog.AgakatDialogFragment;
import com.evneza.app.agakat2.utils.FontsManager;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.dsglib.ConnectionManager;
import com.evneza.app.dsglib.Utils;
import com.evneza.app.dsglib.notifications.Notification;
import com.evneza.app.dsglib.notifications.NotificationCenter;
import com.evneza.app.dsglib.notifications.NotificationListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * A {@link DialogFragment} for trek selection.
 */
public class EditPhotowriteTreksDialogFragment extends DialogFragment {

    /**
     * Created in onCreateView and removed from NotificationCenter in onDestroyView.
     */
    TreksAdapter adapter;

    /**
     * Current choice, changed in place by clicks and passed as-is to the listener; it must be
     * non-null before onCreateView, because updateButtons calls equals on it there.
     */
    Set<Phototrek> selected;
    /**
     * Starting selection that updateButtons compares with selected to decide whether the panels
     * show.
     */
    Set<Phototrek> initial;
    /**
     * Title typed in the new-trek dialog; while it is non-null it adds one row at position 2 and
     * shifts every trek row down by one.
     */
    String searchQuery;
    /**
     * Starting query that updateButtons compares with searchQuery; null means there was no query
     * at the start.
     */
    String initialQuery;
    SelectMode selectMode;
    /**
     * May be null; every call site checks it before use.
     */
    OnConfirmListener listener;

    /**
     * Gates the automatic new-trek prompt in the scroll listener; it is only ever set to false, so
     * that prompt opens at most once per fragment instance.
     */
    boolean promptEnabled = true;

    private View rootView;
    private View topPanel;
    private View bottomPanel;
    private View footer;
    /**
     * Footer bottom margin from the layout, which updateButtons restores when the panels hide.
     */
    private int defaultFooterMargin;

    public EditPhotowriteTreksDialogFragment() {
        // Creates the arguments bundle up front so newInstance can write into getArguments()
        // directly.
        setArguments(new Bundle());
    }

    public static EditPhotowriteTreksDialogFragment newInstance(SelectMode selectMode) {
        EditPhotowriteTreksDialogFragment fragment = new EditPhotowriteTreksDialogFragment();
        fragment.getArguments().putSerializable("select_mode", selectMode);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read here, before onCreateView uses it for the choice mode and the adapter uses it for
        // row counts.
        selectMode = (SelectMode)getArguments().getSerializable("select_mode");
        setStyle(STYLE_NO_FRAME, R.style.AppTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_edit_treks, container, false);

        topPanel = rootView.findViewById(R.id.top_panel);

        TextView done = (TextView)rootView.findViewById(R.id.done);
        ListView listView = (ListView)rootView.findViewById(R.id.list_view);
        footer = rootView.findViewById(R.id.footer);
        bottomPanel = rootView.findViewById(R.id.bottom_panel);
        // Captured before updateButtons first changes the margin, so the layout's original value
        // is kept.
        defaultFooterMargin = ((RelativeLayout.LayoutParams)footer.getLayoutParams()).bottomMargin;

        adapter = new TreksAdapter();
        listView.setAdapter(adapter);

        listView.setItemsCanFocus(false);
        // SINGLE gives single choice; both photowrite modes allow multiple choice.
        listView.setChoiceMode(selectMode == SelectMode.SINGLE ? ListView.CHOICE_MODE_SINGLE :
                ListView.CHOICE_MODE_MULTIPLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When a query exists it occupies position 2, so trek indices shift by one.
                // Example with a query and three own treks: position 3 maps to primaryTreks index
                // 0, and position 5 maps to index 2.
                int offset = searchQuery != null ? 1 : 0;

                if (position == 0) {
                    // Close button
                    dismiss();
                } else if (searchQuery != null && position == 2) {
                    // Clear query text
                    searchQuery = null;
                    promptEnabled = false;
                    adapter.notifyDataSetChanged();
                } else if (position - 2 - offset < adapter.primaryTreks.size()) {
                    final Phototrek trek = adapter.primaryTreks.get(position - 2 - offset);

                    // Single choice replaces the whole selection, confirms at once and closes the
                    // picker.
                    if (selectMode == SelectMode.SINGLE) {
                        selected.clear();
                        selected.add(trek);
                        if (listener != null)
                            listener.onConfirm(selected);
                        dismiss();
                    } else {
                        if (selected.contains(trek))
                            selected.remove(trek);
                        else
                            selected.add(trek);
                        adapter.notifyDataSetChanged();
                    }
                } else if (!adapter.secondaryTreks.isEmpty() &&
                        position - 3 - offset - adapter.primaryTreks.size() < adapter.secondaryTreks.size()) {
                    // Coauthor rows start one past their header. Example with no query and three
                    // own treks: the header sits at position 5, and position 6 maps to
                    // secondaryTreks index 0.
                    final Phototrek trek = adapter.secondaryTreks.get(
                            position - 3 - offset - adapter.primaryTreks.size());
                    if (selectMode == SelectMode.SINGLE) {
                        selected.clear();
                        selected.add(trek);
                        if (listener != null)
                            listener.onConfirm(selected);
                        dismiss();
                    } else {
                        if (selected.contains(trek))
                            selected.remove(trek);
                        else
                            selected.add(trek);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    // The only enabled row left is the trailing new-trek row, which getCount adds
                    // only when both feeds are finished, there is no query and the mode is not
                    // SINGLE.
                    showNewTrekDialog(false);
                }

                // Recomputes panel visibility after every click, since the selection or the query
                // may have changed.
                updateButtons();
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Fires when fewer than five rows remain below the visible window. Example: with
                // 40 rows in total, the first visible at 30 and 8 visible, 2 remain, so this
                // triggers.
                if (totalItemCount - firstVisibleItem - visibleItemCount < 5) {
                    // Feeds are paged in order, own treks first and then coauthor treks. Only when
                    // both are finished and both are empty does the prompt open, with confirm set,
                    // so answering it also ends the picker.
                    if (!adapter.primaryLoaded)
                        adapter.primaryFeed.loadNextPage();
                    else if (!adapter.secondaryLoaded)
                        adapter.secondaryFeed.loadNextPage();
                    else if (promptEnabled && searchQuery == null &&
                            selectMode != SelectMode.SINGLE &&
                            adapter.primaryFeed.isEmpty() &&
                            adapter.secondaryFeed.isEmpty()) {

                        showNewTrekDialog(true);
                    }
                }
            }
        });

        // Passes the current selection to the listener, if one is set, and then closes.
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onConfirm(selected);
                dismiss();
            }
        });

        // Sets the first panel state, which needs selected and initial to be assigned already.
        updateButtons();

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_regular"), rootView);
    }

    @Override
    public void onDestroyView() {
        // Unsubscribes the adapter that its constructor registered, so feed events stop reaching a
        // destroyed view.
        NotificationCenter.removeObserver(adapter);
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Stretches the dialog window to fill the screen; this runs in onStart, once the dialog's
        // window exists.
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Hides this picker and opens a non-cancelable dialog that asks for a new trek title; the
     * entered title becomes searchQuery and appears as the query row. When confirm is true, as
     * with the automatic prompt, either button can also end the picker; otherwise the picker is
     * shown again. The positive button stays disabled until the title has text.
     */
    final void showNewTrekDialog(final boolean confirm) {
        // Set first so the scroll listener cannot open a second prompt while this one is open.
        promptEnabled = false;

        AgakatDialogFragment.Builder builder = new AgakatDialogFragment.Builder(getContext());
        builder.customLayoutId = R.layout.dialog_photowrite_new_trek;
        final AgakatDialogFragment dialog = builder
                .setTitle(R.string.new_phototrek)
                .setPositiveText(R.string.ok)
                .setDefaultNegativeText()
                .create();

        dialog.setCancelable(false);
        dialog.positiveListener = new AgakatDialogFragment.OnClickListener() {
            @Override
            public final void onButtonClick(DialogInterface d, String text, int which) {
                EditText editText = (EditText)dialog.getCustomPanel().findViewById(R.id.new_trek_title);
                Utils.hideKeyboard(editText);

                // Once this is non-null, getCount adds the query row and drops the new-trek row.
                searchQuery = editText.getText().toString();
                if (selectMode != SelectMode.SINGLE) {
                    adapter.notifyDataSetChanged();
                    updateButtons();

                    // When confirm is set and a listener exists, the picker closes with the
                    // current selection; otherwise the hidden picker is shown again.
                    if (confirm && listener != null) {
                        listener.onConfirm(selected);
                        getDialog().dismiss();
                    } else
                        getDialog().show();
                }
            }
        };
        dialog.negativeListener = new AgakatDialogFragment.OnClickListener() {
            @Override
            public final void onButtonClick(DialogInterface d, String text, int which) {
                promptEnabled = false;
                Utils.hideKeyboard(dialog.getCustomPanel().findViewById(R.id.new_trek_title));

                // In SINGLE mode, cancelling the title closes the picker and reports the unchanged
                // selection.
                if (selectMode == SelectMode.SINGLE) {
                    dismiss();
                    if (listener != null)
                        listener.onConfirm(selected);
                }

                if (confirm)
                    getDialog().dismiss();
                else
                    getDialog().show();
            }
        };

        // The picker is hidden, not dismissed, so its state survives until a button shows it again
        // or dismisses it.
        getDialog().hide();
        dialog.show(getFragmentManager(), null);

        // The custom panel's views exist only after the dialog view is created, so the title field
        // is looked up in this callback.
        dialog.addOnDialogViewCreatedListener(new AgakatDialogFragment.OnDialogViewCreatedListener() {
            @Override
            public final void onDialogViewCreated(View ignored) {
                EditText editText = (EditText)dialog.getCustomPanel().findViewById(R.id.new_trek_title);
                // Stays disabled until the text watcher sees at least one character.
                dialog.setPositiveButtonEnabled(false);

                Utils.showKeyboard(editText);

                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        dialog.setPositiveButtonEnabled(s.length() > 0);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                    }
                });
            }
        });
    }

    /**
     * Shows the top and bottom panels only when something differs from the starting state: a
     * changed selection, a query where none existed, or a query other than the initial one.
     * Example: with initialQuery "Alps" and searchQuery null, "Alps".equals(null) is false, so the
     * panels show. While shown, the footer's bottom margin is zero; when hidden, it returns to the
     * saved value.
     */
    final void updateButtons() {
        boolean isVisible = !selected.equals(initial) ||
                (initialQuery == null && searchQuery != null) ||
                (initialQuery != null && !initialQuery.equals(searchQuery));

        if (isVisible) {
            topPanel.setVisibility(View.VISIBLE);
            bottomPanel.setVisibility(View.VISIBLE);
            ((RelativeLayout.LayoutParams)footer.getLayoutParams()).bottomMargin = 0;
        } else {
            topPanel.setVisibility(View.GONE);
            bottomPanel.setVisibility(View.GONE);
            ((RelativeLayout.LayoutParams)footer.getLayoutParams()).bottomMargin = defaultFooterMargin;
        }
    }

    /**
     * SINGLE closes on the first pick and has no new-trek row or prompt. UNPUBLISHED_PHOTOWRITE
     * locks the user's auto-post trek. PUBLISHED_PHOTOWRITE gets only the plain multi-select
     * behaviour.
     */
    public enum SelectMode {
        SINGLE,
        UNPUBLISHED_PHOTOWRITE,
        PUBLISHED_PHOTOWRITE
    }

    public interface OnConfirmListener {
        /**
         * Called with the selected treks when the selection is confirmed.
         */
        void onConfirm(Set<Phototrek> treks);
    }

    /**
     * Builds rows from the published treks of both feeds and rebuilds them on each feed
     * notification. Layout with no query: 0 is the cancel row and 1 a header, then the own treks,
     * then the coauthor header and treks if there are any, then the new-trek row when it is
     * allowed.
     */
    private class TreksAdapter extends BaseAdapter implements NotificationListener {

        final PhototreksFeed primaryFeed = DataStore.getOwnPhototreksFeed();
        final PhototreksFeed secondaryFeed = DataStore.getCoauthorPhototreksFeed();

        private final List<Phototrek> primaryTreks = new ArrayList<>();
        private final List<Phototrek> secondaryTreks = new ArrayList<>();

        /**
         * Set only when a feed reports a failed, aborted or offline result, and never reset.
         */
        boolean primaryLoaded = false;
        boolean secondaryLoaded = false;

        TreksAdapter() {
            super();

            // When online, coauthor treks already in the feed are cleared before loading starts.
            if (ConnectionManager.isConnected())
                secondaryFeed.clear();

            // Registered before the reload starts so that its notifications reach onNotification.
            NotificationCenter.addObserver(this, "data_loading_event", primaryFeed);
            NotificationCenter.addObserver(this, "data_loading_event", secondaryFeed);
            // Only the primary feed is reloaded here; onNotification starts the secondary reload.
            primaryFeed.killAndReload();
        }

        @Override
        public int getCount() {
            int offset = searchQuery != null ? 1 : 0;
            // Example: no query, three own treks, two coauthor treks, both feeds finished,
            // multi-select mode gives 2 + 0 + 3 + 1 for the new-trek row, plus 1 + 2 for the
            // coauthor header and treks, for 9 in total.
            int count = 2 + offset + primaryTreks.size() +
                    (primaryLoaded && secondaryLoaded && searchQuery == null &&
                            selectMode != SelectMode.SINGLE ? 1 : 0);

            if (!secondaryTreks.isEmpty())
                count += 1 + secondaryTreks.size();

            return count;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public Object getItem(int i) {
            // Rows are read from the lists by position, not through getItem.
            return null;
        }

        @Override
        public int getViewTypeCount() {
            // Type 0 is a header, type 1 the cancel, query or trek row, and type 2 the new-trek
            // row; getView inflates one layout for each.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            int offset = searchQuery != null ? 1 : 0;

            // The cancel row at position 0 uses the trek row layout.
            if (position == 0)
                return 1;
            else if (position == 1)
                return 0;
            else if (position - 2 < primaryTreks.size() + offset)
                return 1;
            else {
                // With no coauthor treks, every position after the own treks is the new-trek row.
                if (secondaryTreks.isEmpty())
                    return 2;
                else if (position - 2 == primaryTreks.size() + offset)
                    return 0;
                else if (position - 3 - offset - primaryTreks.size() < secondaryTreks.size())
                    return 1;
            }

            return 2;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            ViewHolder holder;
            // ListView hands back recycled views only for the same view type, so the holder in the
            // tag matches the layout.
            if (view == null) {
                switch (getItemViewType(position)) {
                    case 0: //header
                        view = LayoutInflater.from(getActivity()).inflate(
                                R.layout.list_item_edit_treks_header, parent, false);
                        break;
                    case 1: //cancel row or trek
                        view = LayoutInflater.from(getActivity()).inflate(
                                R.layout.list_item_edit_treks_item, parent, false);
                        break;
                    case 2: //new trek row
                        view = LayoutInflater.from(getActivity()).inflate(
                                R.layout.list_item_edit_treks_new_trek, parent, false);
                        break;
                    default:
                        // Not reached, since getItemViewType only returns 0 to 2.
                        return null;
                }

                FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_regular"), view);

                holder = new ViewHolder();
                view.setTag(holder);

                holder.title = (TextView)view.findViewById(R.id.title);
                holder.check = (ImageView)view.findViewById(R.id.check);
            } else
                holder = (ViewHolder)view.getTag();

            int offset = searchQuery != null ? 1 : 0;
            if (position == 0) {
                holder.title.setText(android.R.string.cancel);
                holder.check.setVisibility(View.GONE);
                // Left non-clickable so the list's click listener receives the tap and dismisses.
                view.setClickable(false);
            } else if (position == 1) {
                // Shows the trek list title while there is a query, own treks exist or a request
                // is running; otherwise it offers to create a trek.
                if (searchQuery != null || !primaryTreks.isEmpty() ||
                        primaryFeed.isRequestRunning())
                    holder.title.setText(R.string.ava_and_treks);
                else
                    holder.title.setText(R.string.create_new_trek);
            } else if (searchQuery != null && position == 2) {
                holder.title.setText(searchQuery);
                holder.check.setVisibility(View.VISIBLE);
                // The tap falls through to the listener, which clears the query.
                view.setClickable(false);
            } else if (position - 2 - offset < primaryTreks.size()) {
                Phototrek trek = primaryTreks.get(position - 2 - offset);

                holder.title.setText(trek.getTitle());
                holder.check.setVisibility(selected.contains(trek) ? View.VISIBLE : View.GONE);

                // A clickable row view handles its own touch, so onItemClick never sees it. In
                // UNPUBLISHED_PHOTOWRITE the auto-post trek therefore cannot be toggled and its
                // check is disabled; in SINGLE the trek already chosen cannot be picked again.
                if (selectMode == SelectMode.UNPUBLISHED_PHOTOWRITE &&
                        trek.equals(UserProfileManager.getCurrentUser().getSettings().mAutoPostTrek)) {
                    view.setClickable(true);
                    holder.check.setEnabled(false);
                } else if (selectMode == SelectMode.SINGLE &&
                        selected.iterator().hasNext() &&
                        trek.equals(selected.iterator().next())) {
                    view.setClickable(true);
                    holder.check.setEnabled(true);
                } else {
                    view.setClickable(false);
                    holder.check.setEnabled(true);
                }
            } else {
                if (!secondaryTreks.isEmpty()) {
                    // The coauthor header sits right after the own treks and the optional query
                    // row.
                    if (position - 2 == primaryTreks.size() + offset)
                        holder.title.setText(R.string.treks_coauthor_header_text);
                    else if (position - 3 - offset - primaryTreks.size() < secondaryTreks.size()) {
                        Phototrek trek = secondaryTreks.get(position - 3 - offset - primaryTreks.size());

                        holder.title.setText(trek.getTitle());
                        holder.check.setVisibility(selected.contains(trek) ? View.VISIBLE : View.GONE);
                        // Same click rules as the own trek rows.
                        if (selectMode == SelectMode.UNPUBLISHED_PHOTOWRITE &&
                                trek.equals(UserProfileManager.getCurrentUser().getSettings().mAutoPostTrek)) {
                            view.setClickable(true);
                            holder.check.setEnabled(false);
                        } else if (selectMode == SelectMode.SINGLE &&
                                selected.iterator().hasNext() &&
                                trek.equals(selected.iterator().next())) {
                            view.setClickable(true);
                            holder.check.setEnabled(true);
                        } else {
                            view.setClickable(false);
                            holder.check.setEnabled(true);
                        }
                    }
                }
            }

            return view;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            // Header rows are disabled, so the click listener only receives cancel, query, trek
            // and new-trek rows.
            return getItemViewType(position) != 0;
        }

        @Override
        public final void onNotification(Notification notification) {
            Bundle b = notification.extras;
            // A failed, aborted or offline result marks that feed finished; when the primary
            // finishes it starts the secondary reload, so coauthor treks load only after own
            // treks.
            if (BaseFeed.LoadingResult.isLoadFailed(b) ||
                    BaseFeed.LoadingResult.isLoadAborted(b) ||
                    BaseFeed.LoadingResult.isNoConnection(b)) {
                if (notification.sender == primaryFeed) {
                    primaryLoaded = true;
                    secondaryFeed.reload();
                } else {
                    secondaryLoaded = true;
                }

                notifyDataSetChanged();
            } else if (BaseFeed.LoadingResult.isLoaded(b)) {
                if (notification.sender == primaryFeed) {
                    // Rebuilt from the whole feed on each load, keeping only published treks, so
                    // the list mirrors the feed without duplicating rows across pages.
                    primaryTreks.clear();

                    for (Phototrek trek : primaryFeed) {
                        if (trek.isPublished())
                            primaryTreks.add(trek);
                    }
                } else {
                    secondaryTreks.clear();

                    for (Phototrek trek : secondaryFeed) {
                        if (trek.isPublished())
                            secondaryTreks.add(trek);
                    }
                }

                notifyDataSetChanged();
            }
        }

        private class ViewHolder {
            TextView title;
            ImageView check;
        }
    }
}
