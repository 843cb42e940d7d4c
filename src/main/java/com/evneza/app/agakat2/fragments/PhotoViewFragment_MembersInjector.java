/*
 * Injects PhotoViewFragment's members. It first runs the DialogFragment injector, then sets
 * proxyServer from its provider on each call. Instances come only from create, because the
 * constructor is private.
 */
package com.evneza.app.agakat2.fragments;

import android.support.v4.app.DialogFragment;

import com.danikula.videocache.HttpProxyCacheServer;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PhotoViewFragment_MembersInjector implements MembersInjector<PhotoViewFragment> {
  private final MembersInjector<DialogFragment> parentInjector;
  private final Provider<HttpProxyCacheServer> proxyServerProvider;

  @Override
  public final void injectMembers(PhotoViewFragment instance) {
    // A null instance is rejected before any member is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Runs superclass injection first, so inherited members are set before the subclass field.
    parentInjector.injectMembers(instance);
    instance.proxyServer = proxyServerProvider.get();
  }

  private PhotoViewFragment_MembersInjector(
      MembersInjector<DialogFragment> parentInjector,
      Provider<HttpProxyCacheServer> proxyServerProvider) {
    // These checks only run when JVM assertions are enabled; otherwise a null provider fails
    // later, at injection time.
    assert parentInjector != null;
    this.parentInjector = parentInjector;
    assert proxyServerProvider != null;
    this.proxyServerProvider = proxyServerProvider;
  }

  public static MembersInjector<PhotoViewFragment> create(
      MembersInjector<DialogFragment> parentInjector,
      Provider<HttpProxyCacheServer> proxyServerProvider) {
    return new PhotoViewFragment_MembersInjector(parentInjector, proxyServerProvider);
  }
}
