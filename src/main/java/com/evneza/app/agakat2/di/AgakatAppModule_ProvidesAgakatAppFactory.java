/*
 * Supplies the application object by reading the module's app field on every get() call and
 * throwing NullPointerException when it is null. The field is read at lookup, not at construction,
 * so a null app fails only when it is first requested.
 */
package com.evneza.app.agakat2.di;

import com.evneza.app.agakat2.AgakatApp;

import dagger.internal.Factory;

public final class AgakatAppModule_ProvidesAgakatAppFactory implements Factory<AgakatApp> {
  private final AgakatAppModule module;

  private AgakatAppModule_ProvidesAgakatAppFactory(AgakatAppModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public AgakatApp get() {
    AgakatApp app = module.app;
    if (app == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return app;
  }

  public static Factory<AgakatApp> create(AgakatAppModule module) {
    return new AgakatAppModule_ProvidesAgakatAppFactory(module);
  }
}
