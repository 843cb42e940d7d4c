/*
 * Binds a publication's description into a details row. On the first bind the raw text is shown at
 * once, then processed off the main thread by AgakatUtils.processText. The processed result is
 * cached on the model, so later binds reuse it. With no description, the row shows only a
 * placeholder, and only when the description can be edited.
 */
package com.evneza.app.agakat2.view.viewRenderers

import android.os.AsyncTask
import android.text.Editable
import android.text.SpannableStringBuilder
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.evneza.app.agakat2.R
import com.evneza.app.agakat2.data.model.PublicationDescription
import com.evneza.app.agakat2.utils.AgakatUtils
import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.BaseViewHolder
import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.Model
import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.ViewRenderer
import com.evneza.app.agakat2.view.spans.LinkTouchMovementMethod
import com.evneza.app.agakat2.view.viewHolders.PublicationDetailsDescriptionViewHolder
import com.evneza.app.dsglib.Utils

class PublicationDetailsDescriptionViewRenderer(private val clickListener: View.OnClickListener) : ViewRenderer<BaseViewHolder, Model>() {

    override fun createViewHolder(parent: ViewGroup): BaseViewHolder {
        return PublicationDetailsDescriptionViewHolder(parent)
    }

    override fun bindViewHolder(holder: BaseViewHolder, model: Model) {
        val viewHolder = holder as PublicationDetailsDescriptionViewHolder
        val description = model as PublicationDescription

        if (description.hasDescription()) {
            val context = viewHolder.itemView.context
            val photowriteDescription = description.photowriteDescription

            val spannedDescription = description.spannedDescription
            // A null spannedDescription means processing has not finished for this model yet; once
            // onPostExecute stores the result, later binds take the else branch and skip the
            // background work.
            if (spannedDescription == null) {
                viewHolder.description.text = photowriteDescription
                object : AsyncTask<Void, Void, Editable>() {
                    override fun doInBackground(vararg params: Void?): Editable {
                        return AgakatUtils.processText(SpannableStringBuilder.valueOf(photowriteDescription), context)
                    }

                    /**
                     * onPostExecute runs on the main thread, so the view text can be set here.
                     * Saving the result on the model keeps it for the next bind.
                     */
                    override fun onPostExecute(result: Editable?) {
                        super.onPostExecute(result)
                        description.spannedDescription = result
                        viewHolder.description.text = result
                    }
                }.execute()
            } else {
                viewHolder.description.text = spannedDescription
            }
            // The link movement method gets the click listener only when the model can be edited;
            // otherwise it receives null.
            viewHolder.description.movementMethod = LinkTouchMovementMethod(if (description.canEdit()) clickListener else null)
            // The long press copies the raw photowrite text, not the processed spans. Returning
            // true consumes the event.
            viewHolder.description.setOnLongClickListener {
                Utils.copyToClipboard(photowriteDescription)
                Toast.makeText(context, R.string.copied_to_clipboard, Toast.LENGTH_LONG).show()
                true
            }

            // Both branches set the visibility of both views, because a recycled holder may still
            // carry the other state.
            viewHolder.noDescription.visibility = View.GONE
            viewHolder.description.visibility = View.VISIBLE
        } else {
            viewHolder.description.visibility = View.GONE

            // The listener is attached in every case, but the view is hidden when editing isn't
            // allowed, so it can only be tapped in the editable case.
            viewHolder.noDescription.setOnClickListener(clickListener)
            viewHolder.noDescription.visibility = if (description.canEdit()) View.VISIBLE else View.GONE
        }
    }

}
