/*
 * Connects AroundMeFragment's three view fields to the views with the matching ids in an inflated
 * layout, through ButterKnife's Finder. The returned unbinder clears those fields.
 */
package com.evneza.app.agakat2.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.widget.BackgroundInfoView;

public class AroundMeFragment$$ViewBinder<T extends AroundMeFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, T target, Object source) {
    // The unbinder is created first and holds the target until unbind is called.
    InnerUnbinder inner = new InnerUnbinder<>(target);
        // findRequiredView fails if the id is missing, and the quoted field name is passed along
        // for use in the error message; castView then casts the view to the field's type.
        target.backgroundInfoView = (BackgroundInfoView) finder.castView((View) finder.findRequiredView(source, R.id.around_me_info, "field 'backgroundInfoView'"), R.id.around_me_info, "field 'backgroundInfoView'");
        target.refreshLayout = (SwipeRefreshLayout) finder.castView((View) finder.findRequiredView(source, R.id.around_me_refresh, "field 'refreshLayout'"), R.id.around_me_refresh, "field 'refreshLayout'");
        target.recyclerView = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.list, "field 'recyclerView'"), R.id.list, "field 'recyclerView'");
        return inner;
  }

  protected static class InnerUnbinder<T extends AroundMeFragment> implements Unbinder {
    private T target;
    protected InnerUnbinder(T target) {  
      this.target = target;
    }

    @Override
    public void unbind() {
      // A second unbind call throws, because the first call clears the target.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.backgroundInfoView = null;
      target.refreshLayout = null;
      target.recyclerView = null;
      target = null;
    }
  }
}
