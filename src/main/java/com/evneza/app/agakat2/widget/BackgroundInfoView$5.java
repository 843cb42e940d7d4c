package com.evneza.app.agakat2.widget;

import android.view.View;

import com.evneza.app.agakat2.utils.UiNavigator;

/**
 * Click listener that calls UiNavigator.showIAmHere. The stored view is not read here.
 */
public class BackgroundInfoView$5
  implements View.OnClickListener
{
  final BackgroundInfoView infoView;
  
  public BackgroundInfoView$5(BackgroundInfoView view)
  {
    infoView = view;
  }
  
  @Override
  public void onClick(View v)
  {
    UiNavigator.showIAmHere(this);
  }
}
