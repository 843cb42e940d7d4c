/*
 * Produces the PlaceCategoryDao by passing the application from its provider to the static
 * RoomDBModule.providePlaceCategoryDao, and rejects a null result with NullPointerException. The
 * application is requested on every get(). If the app module holds no app yet, the failure
 * therefore comes from the application factory before the DAO lookup runs.
 */
package com.evneza.app.agakat2.di;

import com.evneza.app.agakat2.AgakatApp;
import com.evneza.app.agakat2.utils.roomDB.daos.PlaceCategoryDao;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RoomDBModule_ProvidesPlaceCategoryDaoFactory implements Factory<PlaceCategoryDao> {
  private final RoomDBModule module;

  private final Provider<AgakatApp> appProvider;

  private RoomDBModule_ProvidesPlaceCategoryDaoFactory(
      RoomDBModule module, Provider<AgakatApp> appProvider) {
    assert module != null;
    this.module = module;
    assert appProvider != null;
    this.appProvider = appProvider;
  }

  @Override
  public PlaceCategoryDao get() {
    PlaceCategoryDao dao = RoomDBModule.providePlaceCategoryDao(appProvider.get());
    if (dao == null) {
      throw new NullPointerException("Cannot return null from a non-@Nullable @Provides method");
    }
    return dao;
  }

  public static Factory<PlaceCategoryDao> create(
      RoomDBModule module, Provider<AgakatApp> appProvider) {
    return new RoomDBModule_ProvidesPlaceCategoryDaoFactory(module, appProvider);
  }
}
