/*
 * Registers one new BaseClass and one default-configured Gson in the process-wide DIContainer, and
 * each initialize call builds and registers fresh instances again.
 */
package com.norroria.flycommons.di.module;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.norroria.di.DIContainer;
import com.norroria.flycommons.BaseClass;

public final class BaseModule {
    public final void initialize() {
        DIContainer container = DIContainer.INSTANCE;
        container.registerInstance(BaseClass.class, new BaseClass());
        Gson gson = new GsonBuilder().create();
        container.registerInstance(Gson.class, gson);
    }
}
