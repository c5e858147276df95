/*
 * Builds the network objects once, when constructed, and then hands them out from the shared
 * DIContainer, so each getter returns whatever is registered under its class or name. Construction
 * runs only NetworkModule's config phase. The auth, open and backup ApiCalls and FlyNetworkSdk are
 * registered by NetworkModule.initializeBaseNetworkSdk, which must have run before
 * provideAuthApiCalls, provideOpenApiCalls, provideBackupApiCalls or getNetworkSdk are called.
 */
package com.norroria.flynetwork.di;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;

import com.norroria.di.DIContainer;
import com.norroria.flycall.webrtc.api.BaseCallLogManager;
import com.norroria.flynetwork.ApiCalls;
import com.norroria.flynetwork.BackupApiCalls;
import com.norroria.flynetwork.ConfigApiCalls;
import com.norroria.flynetwork.FlyConfigNetworkSdk;
import com.norroria.flynetwork.FlyNetworkSdk;

public final class NetworkComponent {
    
    public NetworkComponent(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // Initialize network module
        new NetworkModule(context).initialize();
    }
    
    public final ApiCalls provideAuthApiCalls() {
        return DIContainer.INSTANCE.getInstance(ApiCalls.class);
    }
    
    public final ApiCalls provideOpenApiCalls() {
        // Looks up the "openApiCalls" name rather than the class, because the class entry of the
        // same type holds the ApiCalls built on the auth client.
        return DIContainer.INSTANCE.getNamedInstance("openApiCalls", ApiCalls.class);
    }
    
    public final BackupApiCalls provideBackupApiCalls() {
        return DIContainer.INSTANCE.getInstance(BackupApiCalls.class);
    }
    
    public final ConfigApiCalls provideConfigApiCalls() {
        return DIContainer.INSTANCE.getInstance(ConfigApiCalls.class);
    }
    
    public final FlyNetworkSdk getNetworkSdk() {
        return DIContainer.INSTANCE.getInstance(FlyNetworkSdk.class);
    }
    
    public final FlyConfigNetworkSdk getFlyConfigNetworkSdk() {
        return DIContainer.INSTANCE.getInstance(FlyConfigNetworkSdk.class);
    }
    
    public final void injectCallLog(BaseCallLogManager callLogManager) {
        Intrinsics.checkNotNullParameter(callLogManager, "callLogManager");
        callLogManager.setApiCalls(provideAuthApiCalls());
    }
    
}
