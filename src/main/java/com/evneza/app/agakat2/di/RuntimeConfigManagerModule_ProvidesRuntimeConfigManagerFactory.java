/*
 * Returns a new RuntimeConfigManager from the module's static method on every get(). Sharing one
 * instance depends on the component's ScopedProvider wrapper, which calls get() once and then
 * reuses that result for all later requests.
 */
package com.evneza.app.agakat2.di;

import com.evneza.app.agakat2.utils.RuntimeConfigManager;

import dagger.internal.Factory;

public final class RuntimeConfigManagerModule_ProvidesRuntimeConfigManagerFactory implements Factory<RuntimeConfigManager> {
  private final RuntimeConfigManagerModule module;

  private RuntimeConfigManagerModule_ProvidesRuntimeConfigManagerFactory(
      RuntimeConfigManagerModule module) {
    assert module != null;
    this.module = module;
  }

  @Override
  public RuntimeConfigManager get() {
    return RuntimeConfigManagerModule.provideRuntimeConfigManager();
  }

  public static Factory<RuntimeConfigManager> create(RuntimeConfigManagerModule module) {
    return new RuntimeConfigManagerModule_ProvidesRuntimeConfigManagerFactory(module);
  }
}
