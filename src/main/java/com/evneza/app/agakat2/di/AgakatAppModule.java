/*
 * Holds the application object that the app factory later returns.
 */
package com.evneza.app.agakat2.di;

import com.evneza.app.agakat2.AgakatApp;

public class AgakatAppModule {
    AgakatApp app;

    public AgakatAppModule(AgakatApp app) {
        this.app = app;
    }
}
