/*
 * Lets Dagger fill SearchResultsAdapter's injected field. injectMembers first runs the
 * BaseFeedAdapter injector on the instance, then sets runtimeConfigManager from its provider, so
 * the base members are ready before the subclass's.
 */
package com.evneza.app.agakat2.view.adapters;

import com.evneza.app.agakat2.utils.RuntimeConfigManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SearchResultsAdapter_MembersInjector
    implements MembersInjector<SearchResultsAdapter> {
  private final MembersInjector<BaseFeedAdapter> baseInjector;

  private final Provider<RuntimeConfigManager> runtimeConfigProvider;

  private SearchResultsAdapter_MembersInjector(
      MembersInjector<BaseFeedAdapter> baseInjector,
      Provider<RuntimeConfigManager> runtimeConfigProvider) {
    // These asserts run only when the JVM has assertions enabled.
    assert baseInjector != null;
    this.baseInjector = baseInjector;
    assert runtimeConfigProvider != null;
    this.runtimeConfigProvider = runtimeConfigProvider;
  }

  @Override
  public final void injectMembers(SearchResultsAdapter instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    baseInjector.injectMembers(instance);
    // provider.get() is called on every injection, so each adapter receives whatever instance the
    // provider hands out.
    instance.runtimeConfigManager = runtimeConfigProvider.get();
  }

  public static MembersInjector<SearchResultsAdapter> create(
      MembersInjector<BaseFeedAdapter> baseInjector,
      Provider<RuntimeConfigManager> runtimeConfigProvider) {
    return new SearchResultsAdapter_MembersInjector(baseInjector, runtimeConfigProvider);
  }
}
