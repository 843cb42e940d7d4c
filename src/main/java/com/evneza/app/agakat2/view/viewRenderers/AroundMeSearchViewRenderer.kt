/*
 * A ViewRenderer whose createViewHolder builds a SearchViewHolder and wires its field once.
 * Picking an autocomplete item, or pressing the search or enter key, runs search, and a text
 * watcher swaps the button's icon. bindViewHolder only switches between the loading view and the
 * content, based on AroundMeItemSearch.isLoaded. search needs at least two characters and a
 * connection; it then hands the query to the global search and empties the field.
 */
package com.evneza.app.agakat2.view.viewRenderers

import android.content.DialogInterface
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import com.evneza.app.agakat2.R
import com.evneza.app.agakat2.data.model.aroundMe.AroundMeItemSearch
import com.evneza.app.agakat2.utils.FontsManager
import com.evneza.app.agakat2.utils.UiNavigator
import com.evneza.app.agakat2.utils.UserNotifier
import com.evneza.app.agakat2.view.DelayAutoCompleteTextView
import com.evneza.app.agakat2.view.adapters.SearchAutoCompleteAdapter
import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.BaseViewHolder
import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.Model
import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.ViewRenderer
import com.evneza.app.agakat2.view.viewHolders.aroundMe.SearchViewHolder
import com.evneza.app.dsglib.ConnectionManager
import com.evneza.app.dsglib.Utils

/**
 * The search row of the around-me screen, working as the search of PlacesAroundEmptyFragment: a
 * query of two or more characters opens the global search, the button clears the field.
 */
class AroundMeSearchViewRenderer : ViewRenderer<BaseViewHolder, Model>() {

    override fun createViewHolder(parent: ViewGroup): BaseViewHolder {
        val holder = SearchViewHolder(parent)
        val searchField = holder.searchField
        FontsManager.applyLightFont(holder.itemView)

        searchField.setAdapter(SearchAutoCompleteAdapter())
        // Suggestions start at two characters, the same minimum that search accepts.
        searchField.threshold = 2
        searchField.setOnItemClickListener { _, _, _, _ -> search(searchField) }
        // Returning true consumes every editor action, including those that do not search.
        searchField.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_NULL) search(searchField)
            true
        }
        searchField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(editable: Editable) {
                // Non-empty text shows the clear icon and an empty field shows the search icon.
                // Clearing through the button also passes through here, so the icon resets.
                holder.searchFieldButton.setImageResource(if (editable.length > 0) R.drawable.ic_search_clear else R.drawable.ic_search_field)
            }
        })
        // Sets the starting icon, because the watcher fires only when the text changes.
        holder.searchFieldButton.setImageResource(R.drawable.ic_search_field)
        holder.searchFieldButton.setOnClickListener { searchField.setText("") }
        return holder
    }

    override fun bindViewHolder(holder: BaseViewHolder, model: Model) {
        holder as SearchViewHolder
        val item = model as AroundMeItemSearch
        holder.loadingView.visibility = if (item.isLoaded) View.GONE else View.VISIBLE
        // INVISIBLE rather than GONE keeps the content's layout space while the loading view
        // shows.
        holder.contentView.visibility = if (item.isLoaded) View.VISIBLE else View.INVISIBLE
    }

    private fun search(searchField: DelayAutoCompleteTextView) {
        val query = searchField.text.toString()
        // Length must be above 1: "a" is ignored and "ab" searches. The text is not trimmed, so
        // two spaces also pass.
        if (query.length > 1) {
            Utils.hideKeyboard(searchField)
            if (ConnectionManager.isConnected()) {
                UiNavigator.showGlobalSearchAll(query, searchField)
                // The field is cleared only after a search has started; when offline, the query
                // stays in the field.
                searchField.setText("")
            } else {
                // When offline, the user sees a dialog with the not-found text and no dismiss
                // listener.
                UserNotifier.getInstance().notifyUserOnDismiss(R.string.places_not_found, R.string.error_title, null as DialogInterface.OnDismissListener?)
            }
        }
    }
}
