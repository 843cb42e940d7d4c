/*
 * Injects a HelpMainFragment: the base fragment's fields first, then its configManager from the
 * provider. create builds one from a base injector and a provider; both are required, checked by
 * assertions only when assertions are enabled.
 */
package com.evneza.app.agakat2.fragments.help;

import com.evneza.app.agakat2.fragments.AgakatBaseFragment;
import com.evneza.app.agakat2.utils.RuntimeConfigManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HelpMainFragment_MembersInjector implements MembersInjector<HelpMainFragment> {
  private final MembersInjector<AgakatBaseFragment> baseInjector;

  private final Provider<RuntimeConfigManager> configProvider;

  private HelpMainFragment_MembersInjector(
      MembersInjector<AgakatBaseFragment> baseInjector,
      Provider<RuntimeConfigManager> configProvider) {
    assert baseInjector != null;
    this.baseInjector = baseInjector;
    assert configProvider != null;
    this.configProvider = configProvider;
  }

  @Override
  public void injectMembers(HelpMainFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    baseInjector.injectMembers(instance);
    instance.configManager = configProvider.get();
  }

  public static MembersInjector<HelpMainFragment> create(
      MembersInjector<AgakatBaseFragment> baseInjector,
      Provider<RuntimeConfigManager> configProvider) {
    return new HelpMainFragment_MembersInjector(baseInjector, configProvider);
  }
}
