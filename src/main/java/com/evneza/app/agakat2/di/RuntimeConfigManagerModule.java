/*
 * Creates a new RuntimeConfigManager each time its static method is called.
 */
package com.evneza.app.agakat2.di;

import com.evneza.app.agakat2.utils.RuntimeConfigManager;

public class RuntimeConfigManagerModule {
    static RuntimeConfigManager provideRuntimeConfigManager() {
        return new RuntimeConfigManager();
    }
}
