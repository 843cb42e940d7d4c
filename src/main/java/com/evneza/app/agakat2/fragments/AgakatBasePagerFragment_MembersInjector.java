/*
 * Injects the Analytics instance into a pager fragment for dagger: the base-class injector runs
 * first, then the field is filled from the provider. Each call to injectMembers asks the provider
 * again.
 */
package com.evneza.app.agakat2.fragments;

import com.evneza.app.agakat2.utils.Analytics;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AgakatBasePagerFragment_MembersInjector implements MembersInjector<AgakatBasePagerFragment> {
  private final MembersInjector<AgakatBaseFragment> baseInjector;
  private final Provider<Analytics> analyticsProvider;

  @Override
  public final void injectMembers(AgakatBasePagerFragment instance) {
    if (instance == null) {
      // A null instance is rejected before any injection happens.
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    baseInjector.injectMembers(instance);
    instance.analytics = analyticsProvider.get();
  }

  private AgakatBasePagerFragment_MembersInjector(MembersInjector<AgakatBaseFragment> baseInjector,
      Provider<Analytics> analyticsProvider) {  
    // These asserts are checked only when Java assertions are enabled.
    assert baseInjector != null;
    this.baseInjector = baseInjector;
    assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;
  }

  /**
   * Factory used by the component to build the injector from the base-class injector and the
   * Analytics provider.
   */
  public static MembersInjector<AgakatBasePagerFragment> create(MembersInjector<AgakatBaseFragment> baseInjector, 
      Provider<Analytics> analyticsProvider) {  
    return new AgakatBasePagerFragment_MembersInjector(baseInjector, analyticsProvider);
  }
}
