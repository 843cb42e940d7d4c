/*
 * Fills the injectable members of a PublicationDetailsPagerFragment: the injector for the
 * AgakatBaseFragment superclass runs first, then the analytics field is taken from its provider;
 * instances come only from the static create factory.
 */
package com.evneza.app.agakat2.fragments;

import com.evneza.app.agakat2.utils.Analytics;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PublicationDetailsPagerFragment_MembersInjector implements MembersInjector<PublicationDetailsPagerFragment> {
  private final MembersInjector<AgakatBaseFragment> agakatBaseInjector;
  private final Provider<Analytics> analyticsProvider;

  private PublicationDetailsPagerFragment_MembersInjector(MembersInjector<AgakatBaseFragment> agakatBaseInjector, Provider<Analytics> analyticsProvider) {  
    // These asserts check the collaborators only when the JVM runs with assertions enabled;
    // otherwise a null is stored and fails later inside injectMembers.
    assert agakatBaseInjector != null;
    this.agakatBaseInjector = agakatBaseInjector;
    assert analyticsProvider != null;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public final void injectMembers(PublicationDetailsPagerFragment instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Superclass members are injected before the subclass field, so base setup is complete when
    // analytics is assigned.
    agakatBaseInjector.injectMembers(instance);
    instance.analytics = analyticsProvider.get();
  }

  public static MembersInjector<PublicationDetailsPagerFragment> create(MembersInjector<AgakatBaseFragment> agakatBaseInjector, Provider<Analytics> analyticsProvider) {  
      return new PublicationDetailsPagerFragment_MembersInjector(agakatBaseInjector, analyticsProvider);
  }
}
