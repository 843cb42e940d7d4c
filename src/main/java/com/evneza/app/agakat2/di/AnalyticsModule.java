/*
 * Builds a new Analytics from the application and runtime config manager on every call; the module
 * keeps nothing between calls.
 */
package com.evneza.app.agakat2.di;

import com.evneza.app.agakat2.AgakatApp;
import com.evneza.app.agakat2.utils.Analytics;
import com.evneza.app.agakat2.utils.RuntimeConfigManager;

public class AnalyticsModule {
    public static Analytics provideAnalytics(AgakatApp application, RuntimeConfigManager runtimeConfigManager) {
        return new Analytics(application, runtimeConfigManager);
    }
}
