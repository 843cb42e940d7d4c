/*
 * Backs a RecyclerView with a list of Model items and hands each view type to a ViewRenderer
 * registered under the int that the item's getType returns. Renderers are looked up by that type
 * when creating, binding and recycling views and in the attach and detach callbacks, so
 * registerRenderer must run for every type before items of that type are shown. setItems replaces
 * the list and uses DiffUtil against the old list to send fine-grained change notifications. The
 * adapter keeps the first RecyclerView it is attached to, listens to that view's children
 * attaching and detaching, and forwards those events to the renderers.
 */
package com.evneza.app.agakat2.view.adapters.veiwRendererAdapter;

import android.support.v4.util.SparseArrayCompat;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.evneza.app.agakat2.data.model.v3.Photowrite;

import java.util.ArrayList;
import java.util.List;

public class Adapter extends RecyclerView.Adapter implements RecyclerView.OnChildAttachStateChangeListener {
    /**
     *注册的渲染器列表
     */
    private SparseArrayCompat<ViewRenderer> renderers;
    /**
     * 数据集
     */
    private List<Model> items;
    /**
     * 关联的 RecyclerView
     */
    private RecyclerView recyclerView;

    /**
     * 构造函数
     */
    public Adapter() {
        // Starts empty so getItemCount and the first diff in setItems work before any items are
        // set.
        items = new ArrayList<>(0);
        renderers = new SparseArrayCompat<>();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // When no renderer is registered for viewType, a warning is logged and null is returned.
        // Otherwise the view holder comes from that renderer.
        ViewRenderer renderer = renderers.get(viewType);
        BaseViewHolder viewHolder = null;

        if (renderer == null) {
            Log.w("ViewRendererAdapter", "Unknown viewType " + viewType);
        } else {
            viewHolder = renderer.createViewHolder(parent);
        }

        return viewHolder;
    }

    @Override
    public final void onViewRecycled(RecyclerView.ViewHolder holder) {
        // After the super call, forwards onViewRecycled to the renderer registered under the holder's view type.
        // If no renderer is found, nothing happens.
        BaseViewHolder viewHolder = (BaseViewHolder) holder;

        super.onViewRecycled(viewHolder);

        ViewRenderer renderer = renderers.get(viewHolder.getItemViewType());
        if (renderer != null) {
            renderer.onViewRecycled(viewHolder);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BaseViewHolder viewHolder = (BaseViewHolder) holder;

        // The type is read from the item at position, not from the holder, so the chosen renderer
        // matches the current data.
        int viewType = getItemViewType(position);
        ViewRenderer renderer = renderers.get(viewType);

        if (renderer == null) {
            Log.w("ViewRendererAdapter", "Unknown viewType " + viewType);
        } else {
            renderer.bindViewHolder(viewHolder, getItem(position));
        }
    }

    // -- Data handling
    @Override
    public final int getItemViewType(int position) {
        // The view type is exactly the model's getType value, which is also the key into
        // renderers.
        return getItem(position).getType();
    }

    private Model getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // Ids are positions, so an item's id changes when items are inserted or removed before it.
        return position;
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    /**
     * Sets the items to render. This method overwrites the current contents.
     *
     * @param items The items to display.
     */
    public final <T extends Model> void setItems(final List<T> items) {
        // The incoming list is copied, so later changes to the caller's list don't reach the
        // adapter. A null list is treated as empty.
        final List<Model> newItems = (items == null ? new ArrayList<Model>(0) : new ArrayList<Model>(items));

        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new DiffUtil.Callback() {
            @Override
            public final int getOldListSize() {
                return Adapter.this.items.size();
            }

            @Override
            public final int getNewListSize() {
                return newItems.size();
            }

            @Override
            public final boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
                // Items count as the same whenever their types match, so the diff pairs old and
                // new items by type and position.
                return Adapter.this.items.get(oldItemPosition).getType() == newItems.get(newItemPosition).getType();
            }

            @Override
            public final boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
                Model oldItem = Adapter.this.items.get(oldItemPosition);
                Model newItem = newItems.get(newItemPosition);
                // For two equal Photowrite items the tag lists are also compared: a size
                // difference, or an old tag missing from the new list, reports changed contents.
                // Example: old tags [a, b] and new tags [b, a] pass both checks and fall through
                // to equals.
                if(oldItem instanceof Photowrite && newItem instanceof Photowrite){
                    if (oldItem.equals(newItem)) {
                        if (((Photowrite) oldItem).getTags().size() != ((Photowrite) newItem).getTags().size()) {
                            return false;
                        }

                        for (String tag : ((Photowrite) oldItem).getTags()) {
                            if (!((Photowrite) newItem).getTags().contains(tag)) {
                                return false;
                            }
                        }
                    }
                    return Adapter.this.items.get(oldItemPosition).equals(newItems.get(newItemPosition));

                }else{
                    // Contents of non-Photowrite items are compared with equals alone.
                    return Adapter.this.items.get(oldItemPosition).equals(newItems.get(newItemPosition));

                }
            }
        });

        // The diff above was computed against the old list. The new list must be in place before
        // dispatchUpdatesTo, because the notifications it sends can lead RecyclerView to read
        // items through getItemCount and onBindViewHolder.
        this.items = newItems;
        diffResult.dispatchUpdatesTo(this);
    }

    /**
     * 注册渲染
     *
     * @param type     数据类型
     * @param renderer 渲染器
     */
    public final void registerRenderer(int type, ViewRenderer renderer) {
        // A later call with the same type replaces the earlier renderer.
        renderers.put(type, renderer);
    }

    // 添加对视图的回调
    @Override
    public final void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Only the first RecyclerView is kept and given the child listener. Attaching to another
        // view while one is held registers nothing.
        if (this.recyclerView == null) {
            this.recyclerView = recyclerView;
            recyclerView.addOnChildAttachStateChangeListener(this);
        }
    }

    @Override
    public final void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Clears the reference only for the view it holds. After that, both child callbacks return
        // early.
        if (this.recyclerView == recyclerView) {
            this.recyclerView = null;
        }
    }

    @Override
    public final void onChildViewAttachedToWindow(View view) {
        if (recyclerView == null) {
            return;
        }

        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);

        // Holders that are not a BaseViewHolder are skipped. The renderer is chosen by the
        // holder's own view type.
        if (holder instanceof BaseViewHolder) {
            ViewRenderer renderer = renderers.get(holder.getItemViewType());
            //noinspection unchecked
            if (renderer != null) renderer.onViewAttached((BaseViewHolder) holder);
        }
    }

    @Override
    public final void onChildViewDetachedFromWindow(View view) {
        if (recyclerView == null) {
            return;
        }

        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);

        if (holder instanceof BaseViewHolder) {
            ViewRenderer renderer = renderers.get(holder.getItemViewType());
            //noinspection unchecked
            if (renderer != null) renderer.onViewDetached((BaseViewHolder) holder);
        }
    }
}
