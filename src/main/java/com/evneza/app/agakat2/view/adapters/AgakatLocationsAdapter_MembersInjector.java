/*
 * Dagger members injector for AgakatLocationsAdapter. injectMembers first runs the BaseFeedAdapter
 * injector on the instance and then sets runtimeConfig from its provider; a null instance raises
 * NullPointerException.
 */
package com.evneza.app.agakat2.view.adapters;

import com.evneza.app.agakat2.utils.RuntimeConfigManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AgakatLocationsAdapter_MembersInjector implements MembersInjector {
  private final MembersInjector<BaseFeedAdapter> baseInjector;
  private final Provider<RuntimeConfigManager> runtimeConfigProvider;

  @Override
  public final void injectMembers(Object o) {
    AgakatLocationsAdapter instance = (AgakatLocationsAdapter) o;
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    baseInjector.injectMembers(instance);
    instance.runtimeConfig = runtimeConfigProvider.get();
  }

  private AgakatLocationsAdapter_MembersInjector(MembersInjector<BaseFeedAdapter> baseInjector,
      Provider<RuntimeConfigManager> runtimeConfigProvider) {  
      // These null checks run only when Java assertions are enabled.
      assert baseInjector != null;
    this.baseInjector = baseInjector;
      assert runtimeConfigProvider != null;
    this.runtimeConfigProvider = runtimeConfigProvider;
  }

  /**
   * The only way to obtain an instance, since the constructor is private.
   */
  public static MembersInjector<AgakatLocationsAdapter> create(
      MembersInjector<BaseFeedAdapter> baseInjector,
      Provider<RuntimeConfigManager> runtimeConfigProvider) {  
      return new AgakatLocationsAdapter_MembersInjector(baseInjector, runtimeConfigProvider);
  }
}
