package com.norroria.api.network;

import function.NoArgFunction;

import runtime.LambdaBase;

import com.norroria.api.ChatManager;

/**
 * Feeds configNetworkSdkLazy; invoked again whenever FlyNetwork.reinitialize clears the cached
 * SDK.
 */
public final class ConfigSdkProvider extends LambdaBase implements NoArgFunction {
    public static final ConfigSdkProvider INSTANCE = new ConfigSdkProvider();

    public ConfigSdkProvider() {
        super(0);
    }

    @Override
    public final Object invoke() {
        return ChatManager.getNetworkComponent().getFlyConfigNetworkSdk();
    }
}
