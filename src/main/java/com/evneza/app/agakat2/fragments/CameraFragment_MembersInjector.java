/*
 * Fills a CameraFragment's injected fields: injectMembers first lets the base-fragment injector
 * fill inherited members, then takes an Analytics instance from the provider.
 */
package com.evneza.app.agakat2.fragments;

import com.evneza.app.agakat2.utils.Analytics;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CameraFragment_MembersInjector implements MembersInjector
{
  private final MembersInjector<AgakatBaseFragment> superMembersInjector;
  private final Provider<Analytics> analyticsProvider;

  @SuppressWarnings("cast")
  @Override
  public final void injectMembers(Object instance) 
  {
    CameraFragment instance1 = (CameraFragment) instance;

    // Casting null yields null, so a null argument reaches this check and throws.
    if (instance1 == null) 
    {
      throw new NullPointerException("Cannot inject members into a null reference");
    }

    this.superMembersInjector.injectMembers(instance1);
    instance1.analytics = analyticsProvider.get();
  }

  private CameraFragment_MembersInjector(MembersInjector<AgakatBaseFragment> superMembersInjector, Provider<Analytics> analyticsProvider) 
  {
    // assert checks only when assertions are enabled at runtime.
    assert superMembersInjector != null;
    this.superMembersInjector = superMembersInjector;
    assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;
  }

  /**
   * The only way to obtain an instance, since the constructor is private.
   */
  public static MembersInjector<CameraFragment> create(MembersInjector<AgakatBaseFragment> superMembersInjector, Provider<Analytics> analyticsProvider) 
  {
    return new CameraFragment_MembersInjector(superMembersInjector, analyticsProvider);
  }
}
