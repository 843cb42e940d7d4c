package com.evneza.app.agakat2.widget;

import android.view.View;

import com.evneza.app.agakat2.utils.UiNavigator;

/**
 * Click listener that shows all phototreks. The stored view is not read here.
 */
public class BackgroundInfoView$8
  implements View.OnClickListener
{
  final BackgroundInfoView infoView;
  
  public BackgroundInfoView$8(BackgroundInfoView view)
  {
    infoView = view;
  }
  
  @Override
  public void onClick(View v)
  {
    UiNavigator.showAllPhototreks(this);
  }
}
