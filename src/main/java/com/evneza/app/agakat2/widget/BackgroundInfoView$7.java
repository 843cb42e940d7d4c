package com.evneza.app.agakat2.widget;

import android.view.View;

import com.evneza.app.agakat2.utils.UiNavigator;

/**
 * Click listener that shows the home screen. The stored view is not read here.
 */
public class BackgroundInfoView$7
  implements View.OnClickListener
{
  final BackgroundInfoView infoView;
  
  public BackgroundInfoView$7(BackgroundInfoView view)
  {
    infoView = view;
  }
  
  @Override
  public void onClick(View v)
  {
    UiNavigator.showHomeScreen(this);
  }
}
