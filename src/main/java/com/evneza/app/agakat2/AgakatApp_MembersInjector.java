/*
 * Fills the injected fields of an AgakatApp. create stores a superclass injector and a
 * RuntimeConfigManager provider. injectMembers rejects a null target, lets the superclass injector
 * run first, then assigns runtimeConfigManager from the provider.
 */
package com.evneza.app.agakat2;

import android.support.multidex.MultiDexApplication;

import com.evneza.app.agakat2.utils.RuntimeConfigManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AgakatApp_MembersInjector implements MembersInjector<AgakatApp> {
  private final MembersInjector<MultiDexApplication> superInjector;
  private final Provider<RuntimeConfigManager> runtimeConfigManagerProvider;

  public static MembersInjector<AgakatApp> create(
      MembersInjector<MultiDexApplication> superInjector,
      Provider<RuntimeConfigManager> runtimeConfigManagerProvider) {
    return new AgakatApp_MembersInjector(superInjector, runtimeConfigManagerProvider);
  }

  @Override
  public void injectMembers(AgakatApp instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Superclass fields are injected before this class's own field, so inherited state is in place
    // first.
    superInjector.injectMembers(instance);
    instance.runtimeConfigManager = runtimeConfigManagerProvider.get();
  }

  private AgakatApp_MembersInjector(MembersInjector<MultiDexApplication> superInjector,
      Provider<RuntimeConfigManager> runtimeConfigManagerProvider) {
    // These asserts are checked only when JVM assertions are enabled; otherwise null providers are
    // stored unchecked.
    assert superInjector != null;
    this.superInjector = superInjector;
    assert runtimeConfigManagerProvider != null;
    this.runtimeConfigManagerProvider = runtimeConfigManagerProvider;
  }
}
