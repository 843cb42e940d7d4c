/*
 * Click handler for the fragment's image view: DebouncingOnClickListener passes each accepted
 * click to doClick, which opens the around-me feed from the fragment that was bound.
 */
package com.evneza.app.agakat2.fragments;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import com.evneza.app.agakat2.utils.UiNavigator;

class PlacesAroundEmptyFragment$$ViewBinder$1 extends DebouncingOnClickListener {
  final PlacesAroundEmptyFragment$$ViewBinder binder;
  final PlacesAroundEmptyFragment fragment;

  PlacesAroundEmptyFragment$$ViewBinder$1(PlacesAroundEmptyFragment$$ViewBinder binder,
      PlacesAroundEmptyFragment fragment) {
    this.binder = binder;
    this.fragment = fragment;
  }

  @Override
  public final void doClick(View v) {
    UiNavigator.showAroundMeFeed(this.fragment);
  }
}
