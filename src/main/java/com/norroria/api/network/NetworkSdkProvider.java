package com.norroria.api.network;

import function.NoArgFunction;

import runtime.LambdaBase;

import com.norroria.api.ChatManager;

/**
 * Feeds networkSdkLazy; invoked again whenever FlyNetwork.reinitialize clears the cached SDK.
 */
public final class NetworkSdkProvider extends LambdaBase implements NoArgFunction {
    public static final NetworkSdkProvider INSTANCE = new NetworkSdkProvider();

    public NetworkSdkProvider() {
        super(0);
    }

    @Override
    public final Object invoke() {
        return ChatManager.getNetworkComponent().getNetworkSdk();
    }
}
