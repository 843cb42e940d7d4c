package com.evneza.app.agakat2.widget;

import android.view.View;

import com.evneza.app.agakat2.utils.UiNavigator;

/**
 * Click listener that opens global search with an empty query and "places". The stored view is not
 * read here.
 */
public class BackgroundInfoView$6
  implements View.OnClickListener
{
  final BackgroundInfoView infoView;
  
  public BackgroundInfoView$6(BackgroundInfoView view)
  {
    infoView = view;
  }
  
  @Override
  public void onClick(View v)
  {
    UiNavigator.showGlobalSearch("", "places", this);
  }
}
