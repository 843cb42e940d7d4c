/*
 * Fills the six view fields of one comment slot holder from the views under a given source view,
 * and returns an unbinder that nulls them again. The comment adapter's row holder binds each of
 * its three slots with that slot's own root as source, so the ids below are looked up inside one
 * slot and not across the whole row. This is why the same ids can repeat in the three slots
 * without clashing.
 */
package com.evneza.app.agakat2.view.adapters.notice;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;
import com.evneza.app.agakat2.R;

public class CommentsNoticeAdapter$CommentHolder$$ViewBinder<T extends CommentsNoticeAdapter.CommentHolder> implements ViewBinder {
  @Override
  public final Unbinder bind(Finder finder, Object target, Object source) {
    CommentsNoticeAdapter.CommentHolder holder = (CommentsNoticeAdapter.CommentHolder) target;
    // The unbinder is made first and keeps this holder, so it can clear the fields assigned below.
    InnerUnbinder unbinder = new InnerUnbinder<>(holder);
    holder.avatar = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.comment_avatar, "field 'avatar'"), R.id.comment_avatar, "field 'avatar'");
    holder.actionIcon = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.comment_action_icon, "field 'actionIcon'"), R.id.comment_action_icon, "field 'actionIcon'");
    holder.usernameView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.comment_username, "field 'username'"), R.id.comment_username, "field 'username'");
    holder.datetimeView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.comment_datetime, "field 'datetime'"), R.id.comment_datetime, "field 'datetime'");
    holder.textView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.comment_text, "field 'text'"), R.id.comment_text, "field 'text'");
    // divider is stored as a plain View with no cast, because any view type fits that field.
    holder.divider = (View) finder.findRequiredView(source, R.id.divider, "field 'divider'");
    return unbinder;
  }

  /**
   * Simple convenience class that makes implementations of Unbinder easier.
   */
  protected static class InnerUnbinder<T extends CommentsNoticeAdapter.CommentHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // target is cleared at the end of the first call, so a repeat call throws here and no field
      // is touched twice.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.avatar = null;
      target.actionIcon = null;
      target.usernameView = null;
      target.datetimeView = null;
      target.textView = null;
      target.divider = null;
      target = null;
    }
  }
}
