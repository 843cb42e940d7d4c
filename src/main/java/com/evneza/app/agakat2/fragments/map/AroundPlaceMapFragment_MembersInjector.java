/*
 * Fills the map fragment's injectable members. injectMembers first runs the base fragment
 * injector, then sets runtimeConfig from its provider on every call. Instances come only from
 * create, which needs both dependencies to be non-null. The assertions check that only when
 * assertions are enabled.
 */
package com.evneza.app.agakat2.fragments.map;

import com.evneza.app.agakat2.fragments.AgakatBaseFragment;
import com.evneza.app.agakat2.utils.RuntimeConfigManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AroundPlaceMapFragment_MembersInjector implements MembersInjector<AroundPlaceMapFragment> {
  private final MembersInjector<AgakatBaseFragment> baseInjector;
  private final Provider<RuntimeConfigManager> runtimeConfigProvider;

  private AroundPlaceMapFragment_MembersInjector(MembersInjector<AgakatBaseFragment> baseInjector,
      Provider<RuntimeConfigManager> runtimeConfigProvider) {
    assert baseInjector != null;
    this.baseInjector = baseInjector;
    assert runtimeConfigProvider != null;
    this.runtimeConfigProvider = runtimeConfigProvider;
  }

  @Override
  public void injectMembers(AroundPlaceMapFragment instance) {
    // A null fragment is rejected before any member is injected.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    baseInjector.injectMembers(instance);
    instance.runtimeConfig = runtimeConfigProvider.get();
  }

  public static MembersInjector<AroundPlaceMapFragment> create(
      MembersInjector<AgakatBaseFragment> baseInjector,
      Provider<RuntimeConfigManager> runtimeConfigProvider) {
    return new AroundPlaceMapFragment_MembersInjector(baseInjector, runtimeConfigProvider);
  }
}
