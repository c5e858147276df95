/*
 * Builds the SDK's object graph on construction: the database and network modules initialize
 * first. The base network and the SdkModule registrations follow only when a base URL is stored in
 * preferences. The expose and get methods are plain lookups in DIContainer, so each returns null
 * until something has registered the matching object.
 */
package com.norroria.di.components;

import android.content.Context;

import com.norroria.di.DIContainer;
import com.norroria.di.modules.DatabaseModule;
import com.norroria.di.modules.SdkModule;
import com.norroria.flycommons.Prefs;
import com.norroria.flynetwork.ApiCalls;
import com.norroria.flynetwork.BackupApiCalls;
import com.norroria.flynetwork.di.NetworkModule;
import com.norroria.service.OfflineActionServiceHandler;

public final class SdkComponent {
    private final Context context;

    public SdkComponent(Context context) {
        this.context = context;

        /**DataBase Module*/
        DatabaseModule xmppModule = new DatabaseModule();xmppModule.initialize();
        /**Network  Module*/
        NetworkModule networkModule = new NetworkModule(context);networkModule.initialize();

        // An empty stored base URL skips this step; initializeBaseNetwork can be called later to
        // run it.
        if(Prefs.getString("com.norroria.base_url").length()>0){
            initializeBaseNetwork();
        }
    }

    public final Context getContext() {
        return context;
    }

    public final ApiCalls exposeApiCalls() {
        return DIContainer.INSTANCE.getInstance(ApiCalls.class);
    }

    public final ApiCalls exposeOpenApiCalls() {
        return DIContainer.INSTANCE.getNamedInstance("openApiCalls", ApiCalls.class);
    }

    public final BackupApiCalls exposeBackupApiCalls() {
        return DIContainer.INSTANCE.getInstance(BackupApiCalls.class);
    }

    public final OfflineActionServiceHandler getOfflineActionServiceHandler() {
        return DIContainer.INSTANCE.getInstance(OfflineActionServiceHandler.class);
    }

    /**
     * Clears every registration in the shared container, including those made by other modules, so
     * later lookups return null until the modules are initialized again.
     */
    public final void clearDIinstance() {
        DIContainer.INSTANCE.resetDIContainer();
    }



    public final void initializeBaseNetwork() {
        // Runs before SdkModule, which reads ApiCalls from the container when it builds its
        // handler; if no ApiCalls is registered by then, the handler is given null.
        new NetworkModule(context).initializeBaseNetworkSdk();
        new SdkModule().initialize();
    }
}
