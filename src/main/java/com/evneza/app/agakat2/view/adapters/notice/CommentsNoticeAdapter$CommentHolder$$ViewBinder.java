package com.evneza.app.agakat2.view.adapters.notice;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Binds one comment row. The source is that row's root, so each id resolves within the row alone.
 */
public class CommentsNoticeAdapter$CommentHolder$$ViewBinder<T extends CommentsNoticeAdapter.CommentHolder> implements ViewBinder {
  @Override
  public final Unbinder bind(Finder finder, Object target, Object source) {
    CommentsNoticeAdapter.CommentHolder holder = (CommentsNoticeAdapter.CommentHolder) target;
    InnerUnbinder unbinder = new InnerUnbinder<>(holder);
    holder.avatar = (ImageView) finder.castView((View) finder.findRequiredView(source, 2131755273, "field 'avatar'"), 2131755273, "field 'avatar'");
    holder.actionIcon = (ImageView) finder.castView((View) finder.findRequiredView(source, 2131755274, "field 'actionIcon'"), 2131755274, "field 'actionIcon'");
    holder.usernameView = (TextView) finder.castView((View) finder.findRequiredView(source, 2131755275, "field 'username'"), 2131755275, "field 'username'");
    holder.datetimeView = (TextView) finder.castView((View) finder.findRequiredView(source, 2131755276, "field 'datetime'"), 2131755276, "field 'datetime'");
    holder.textView = (TextView) finder.castView((View) finder.findRequiredView(source, 2131755277, "field 'text'"), 2131755277, "field 'text'");
    // bindCommentHolder looks up R.id.divider again after this bind, and that later value is the
    // one kept.
    holder.divider = (View) finder.findRequiredView(source, 2131755278, "field 'divider'");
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
