/*
 * Opens the chat database and registers its session and table helpers in the DIContainer.
 */
package com.norroria.di.modules;

import com.norroria.di.DIContainer;
import com.norroria.flydatabase.DaoSession;
import com.norroria.flydatabase.FlyDatabase;
import com.norroria.flydatabase.FlyDatabaseManager;

public final class DatabaseModule {

    public final void initialize() {
        DIContainer container = DIContainer.INSTANCE;
        container.registerInstance(DaoSession.class, FlyDatabase.getDaoSession());
        container.registerInstance(FlyDatabaseManager.class, FlyDatabaseManager.getDatabaseManager());
    }
}
