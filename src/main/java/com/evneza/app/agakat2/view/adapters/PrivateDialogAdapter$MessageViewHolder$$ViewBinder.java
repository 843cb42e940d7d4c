/*
 * Wires a message row's child views into the fields of a PrivateDialogAdapter.MessageViewHolder
 * and clears them again later. bind finds six views by id in the given source, casting the avatar
 * and the three text views to their widget types. It returns an InnerUnbinder holding the same
 * target, whose unbind nulls those fields and then drops the target, so it works only once.
 */
package com.evneza.app.agakat2.view.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evneza.app.agakat2.R;

public class PrivateDialogAdapter$MessageViewHolder$$ViewBinder<T extends PrivateDialogAdapter.MessageViewHolder> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    Unbinder unbinder = new InnerUnbinder(target);
    // findRequiredView fails, naming the quoted field, when an id is absent. Every layout the
    // holder is built from must therefore contain all six ids.
    target.mRoot = (View) finder.findRequiredView(source, R.id.list_item_root, "field 'mRoot'");
    target.mAvatar = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.list_item_avatar, "field 'mAvatar'"), R.id.list_item_avatar, "field 'mAvatar'");
    target.mTimestamp = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.list_item_timestamp, "field 'mTimestamp'"), R.id.list_item_timestamp, "field 'mTimestamp'");
    target.mDate = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.list_item_date, "field 'mDate'"), R.id.list_item_date, "field 'mDate'");
    target.mText = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.list_item_text, "field 'mText'"), R.id.list_item_text, "field 'mText'");
    target.mDateBlock = (View) finder.findRequiredView(source, R.id.list_item_date_block, "field 'mDateBlock'");
    return unbinder;
  }

  protected static class InnerUnbinder<T extends PrivateDialogAdapter.MessageViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // A null target marks an unbinder that has already run, so a second unbind throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.mRoot = null;
      target.mAvatar = null;
      target.mTimestamp = null;
      target.mDate = null;
      target.mText = null;
      target.mDateBlock = null;
      target = null;
    }
  }
}
