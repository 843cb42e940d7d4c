/*
 * Connects a CommentsAdapter.CommentViewHolder to its comment row layout. bind finds each required
 * view by id in the source, casts it to the field's type and stores it in the holder: avatar,
 * username, timestamp, text, like icon and like label. It returns an unbinder that keeps the
 * holder. Calling unbind nulls those six fields and then the holder reference, so calling it again
 * throws IllegalStateException.
 */
package com.evneza.app.agakat2.view.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evneza.app.agakat2.R;

public class CommentsAdapter$CommentViewHolder$$ViewBinder<T extends CommentsAdapter.CommentViewHolder> implements ViewBinder {
  @Override
  public final Unbinder bind(Finder finder, Object target, Object source) {
    CommentsAdapter.CommentViewHolder holder = (CommentsAdapter.CommentViewHolder) target;
    InnerUnbinder unbinder = new InnerUnbinder<>(holder);
    // Each description names its field, so if the comment layout lacks a view or holds the wrong
    // type, the error points at that field.
    holder.avatar = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.comment_avatar, "field 'mUserAvatar'"), R.id.comment_avatar, "field 'mUserAvatar'");
    holder.username = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.comment_username, "field 'mUserName'"), R.id.comment_username, "field 'mUserName'");
    holder.timestamp = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.timestampAbs, "field 'mTimestamp'"), R.id.timestampAbs, "field 'mTimestamp'");
    holder.commentText = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.comment_text, "field 'mCommentText'"), R.id.comment_text, "field 'mCommentText'");
    holder.likeIcon = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.like_badge, "field 'mLikeIcon'"), R.id.like_badge, "field 'mLikeIcon'");
    holder.likedText = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.likes_text, "field 'mLikedText'"), R.id.likes_text, "field 'mLikedText'");
    return unbinder;
  }

  /**
   * Keeps the bound holder until unbind. Once the target is null, the bindings count as cleared.
   */
  protected static class InnerUnbinder<T extends CommentsAdapter.CommentViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.avatar = null;
      target.username = null;
      target.timestamp = null;
      target.commentText = null;
      target.likeIcon = null;
      target.likedText = null;
      target = null;
    }
  }
}
