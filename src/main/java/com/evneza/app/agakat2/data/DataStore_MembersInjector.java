/*
 * Dagger members injector that fills DataStore's placeCategoryDao field from a provider. create
 * wraps the provider, and each injectMembers call asks the provider again. A null target is
 * rejected with NullPointerException.
 */
package com.evneza.app.agakat2.data;

import com.evneza.app.agakat2.utils.roomDB.daos.PlaceCategoryDao;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DataStore_MembersInjector implements MembersInjector<DataStore> {
    public static MembersInjector<DataStore> create(Provider<PlaceCategoryDao> placeCategoryDao) {
        return new DataStore_MembersInjector(placeCategoryDao);
    }

    private final Provider<PlaceCategoryDao> placeCategoryDaoProvider;

    private DataStore_MembersInjector(Provider<PlaceCategoryDao> placeCategoryDao) {
        // The assert only runs when assertions are enabled; otherwise a null provider is accepted
        // here and fails only at injection.
        assert placeCategoryDao != null;
        this.placeCategoryDaoProvider = placeCategoryDao;
    }

    @Override
    public void injectMembers(DataStore instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.placeCategoryDao = placeCategoryDaoProvider.get();
    }

}
