/*
 * Stands in for kotterknife (a Kotlin view-binding helper that no registry serves): only the
 * bindView delegate that the app's RecyclerView holders use. It finds the view in the holder's
 * itemView on first read and keeps it.
 */
package kotterknife

import android.support.v7.widget.RecyclerView
import android.view.View
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

fun <V : View> RecyclerView.ViewHolder.bindView(id: Int): ReadOnlyProperty<RecyclerView.ViewHolder, V> = HolderView(id)

private class HolderView<V : View>(private val id: Int) : ReadOnlyProperty<RecyclerView.ViewHolder, V> {
    private var view: V? = null

    override fun getValue(thisRef: RecyclerView.ViewHolder, property: KProperty<*>): V {
        val found = view ?: thisRef.itemView.findViewById<V>(id)
                ?: throw IllegalStateException("No view with id $id for '${property.name}'")
        view = found
        return found
    }
}
