/*
 * Registers a new DeleteApiUtils and an OfflineActionServiceHandler built from the registered
 * ApiCalls and that DeleteApiUtils. Calling initialize again replaces both with fresh objects.
 */
package com.norroria.di.modules;

import com.norroria.di.DIContainer;
import com.norroria.flynetwork.ApiCalls;
import com.norroria.service.OfflineActionServiceHandler;
import com.norroria.utils.DeleteApiUtils;

public final class SdkModule {


    public final void initialize() {
        DIContainer container = DIContainer.INSTANCE;
        DeleteApiUtils deleteApiUtils = new DeleteApiUtils();
        container.registerInstance(DeleteApiUtils.class, deleteApiUtils);
        // The DeleteApiUtils lookup returns the object registered just above; ApiCalls must
        // already be in the container, or null is passed.
        OfflineActionServiceHandler actionServiceHandler = new OfflineActionServiceHandler(
                container.getInstance(ApiCalls.class), container.getInstance(DeleteApiUtils.class));
        container.registerInstance(OfflineActionServiceHandler.class, actionServiceHandler);
    }
}
