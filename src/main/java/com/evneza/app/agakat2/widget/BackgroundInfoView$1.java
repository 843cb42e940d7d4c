package com.evneza.app.agakat2.widget;

import android.view.View;

import com.evneza.app.agakat2.utils.PhotowriteMakingFlowController;

/**
 * Click listener that opens the default camera. The stored view is not read here.
 */
public class BackgroundInfoView$1
  implements View.OnClickListener
{
  final BackgroundInfoView infoView;
  
  public BackgroundInfoView$1(BackgroundInfoView view)
  {
    infoView = view;
  }
  
  @Override
  public void onClick(View v)
  {
    PhotowriteMakingFlowController.openDefaultCamera();
  }
}
