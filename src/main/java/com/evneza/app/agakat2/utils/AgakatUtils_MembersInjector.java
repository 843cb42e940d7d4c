/*
 * Sets the runtimeConfig field of an AgakatUtils instance from a RuntimeConfigManager provider;
 * create builds the injector and injectMembers does the work.
 */
package com.evneza.app.agakat2.utils;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AgakatUtils_MembersInjector implements MembersInjector<AgakatUtils> {
  private final Provider<RuntimeConfigManager> runtimeConfigProvider;

  private AgakatUtils_MembersInjector(Provider<RuntimeConfigManager> runtimeConfigProvider) {
    // This check runs only when Java assertions are enabled.
    assert runtimeConfigProvider != null;
    this.runtimeConfigProvider = runtimeConfigProvider;
  }

  @Override
  public final void injectMembers(AgakatUtils instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // The provider is asked again on each injection.
    instance.runtimeConfig = runtimeConfigProvider.get();
  }

  public static MembersInjector<AgakatUtils> create(
      Provider<RuntimeConfigManager> runtimeConfigProvider) {
    return new AgakatUtils_MembersInjector(runtimeConfigProvider);
  }
}
