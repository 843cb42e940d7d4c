/*
 * Creates a new HttpProxyCacheServer bound to the application on every call, so callers needing
 * one shared server must cache it.
 */
package com.evneza.app.agakat2.di;

import com.danikula.videocache.HttpProxyCacheServer;
import com.evneza.app.agakat2.AgakatApp;

public class VideoProxyCacheServerModule {
    public static HttpProxyCacheServer provideHttpProxyCacheServer(AgakatApp application) {
        HttpProxyCacheServer httpProxyCacheServer = new HttpProxyCacheServer(application);
        return httpProxyCacheServer;
    }
}
