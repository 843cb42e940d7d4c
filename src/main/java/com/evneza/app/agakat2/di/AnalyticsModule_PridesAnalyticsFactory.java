/*
 * Produces Analytics by pulling the application and the runtime config manager from their
 * providers on each get() and passing both to the static provideAnalytics. The constructor asserts
 * check for null only when Java assertions are enabled. Otherwise a null provider is stored as is
 * and fails with NullPointerException at the first get().
 */
package com.evneza.app.agakat2.di;

import com.evneza.app.agakat2.AgakatApp;
import com.evneza.app.agakat2.utils.Analytics;
import com.evneza.app.agakat2.utils.RuntimeConfigManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AnalyticsModule_PridesAnalyticsFactory implements Factory<Analytics> {
  private final AnalyticsModule module;

  private final Provider<AgakatApp> appProvider;

  private final Provider<RuntimeConfigManager> runtimeConfigManagerProvider;

  private AnalyticsModule_PridesAnalyticsFactory(
      AnalyticsModule module,
      Provider<AgakatApp> appProvider,
      Provider<RuntimeConfigManager> runtimeConfigManagerProvider) {
    assert module != null;
    this.module = module;
    assert appProvider != null;
    this.appProvider = appProvider;
    assert runtimeConfigManagerProvider != null;
    this.runtimeConfigManagerProvider = runtimeConfigManagerProvider;
  }

  @Override
  public Analytics get() {
    // Each call builds a new Analytics, and the component wraps this factory in ScopedProvider so
    // only the first result is kept.
    return AnalyticsModule.provideAnalytics(appProvider.get(), runtimeConfigManagerProvider.get());
  }

  public static Factory<Analytics> create(
      AnalyticsModule module,
      Provider<AgakatApp> appProvider,
      Provider<RuntimeConfigManager> runtimeConfigManagerProvider) {
    return new AnalyticsModule_PridesAnalyticsFactory(module, appProvider, runtimeConfigManagerProvider);
  }
}
