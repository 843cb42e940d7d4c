/*
 * Injects a PhotowriteOnMapFragment by running the base-class injector first, then setting
 * runtimeConfig from its provider.
 */
package com.evneza.app.agakat2.fragments;

import com.evneza.app.agakat2.utils.RuntimeConfigManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PhotowriteOnMapFragment_MembersInjector implements MembersInjector<PhotowriteOnMapFragment> {
  private final MembersInjector<AgakatBaseFragment> baseInjector;
  private final Provider<RuntimeConfigManager> runtimeConfigProvider;

  @Override
  public final void injectMembers(PhotowriteOnMapFragment instance) {
    // A null instance fails immediately rather than partway through injection.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Base members are injected before this class's own field.
    baseInjector.injectMembers(instance);
    instance.runtimeConfig = runtimeConfigProvider.get();
  }

  private PhotowriteOnMapFragment_MembersInjector(MembersInjector<AgakatBaseFragment> baseInjector,
      Provider<RuntimeConfigManager> runtimeConfigProvider) {
    // These asserts check for null only when Java assertions are enabled.
    assert baseInjector != null;
    this.baseInjector = baseInjector;
    assert runtimeConfigProvider != null;
    this.runtimeConfigProvider = runtimeConfigProvider;
  }

  /**
   * Only this factory builds the injector, because the constructor is private.
   */
  public static MembersInjector<PhotowriteOnMapFragment> create(
      MembersInjector<AgakatBaseFragment> baseInjector,
      Provider<RuntimeConfigManager> runtimeConfigProvider) {
    return new PhotowriteOnMapFragment_MembersInjector(baseInjector, runtimeConfigProvider);
  }
}
