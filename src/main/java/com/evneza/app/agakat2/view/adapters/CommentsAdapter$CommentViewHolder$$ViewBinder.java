package com.evneza.app.agakat2.view.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evneza.app.agakat2.R;

/**
 * Fills the six view fields of a CommentViewHolder from its row. It runs within ButterKnife.bind
 * in the holder constructor, so username is already set when the constructor applies its font. The
 * returned unbinder only keeps a reference to the holder.
 */
public class CommentsAdapter$CommentViewHolder$$ViewBinder<T extends CommentsAdapter.CommentViewHolder> implements ViewBinder {
  @Override
  public final Unbinder bind(Finder finder, Object target, Object source) {
    CommentsAdapter.CommentViewHolder holder = (CommentsAdapter.CommentViewHolder) target;
    InnerUnbinder unbinder = new InnerUnbinder<>(holder);
    holder.avatar = (ImageView) Finder.a((View) finder.a(source, 2131755273, "field 'mUserAvatar'"));
    holder.username = (TextView) Finder.a((View) finder.a(source, 2131755275, "field 'mUserName'"));
    holder.timestamp = (TextView) Finder.a((View) finder.a(source, R.id.timestampAbs, "field 'mTimestamp'"));
    holder.commentText = (TextView) Finder.a((View) finder.a(source, R.id.comment_text, "field 'mCommentText'"));
    holder.likeIcon = (ImageView) Finder.a((View) finder.a(source, R.id.like_badge, "field 'mLikeIcon'"));
    holder.likedText = (TextView) Finder.a((View) finder.a(source, R.id.likes_text, "field 'mLikedText'"));
    return unbinder;
  }

  protected static class InnerUnbinder<T extends CommentsAdapter.CommentViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }
  }
}
