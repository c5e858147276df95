/*
 * Zero-argument function object whose invoke fetches the configuration network SDK from
 * ChatManager's network component; FlyNetwork builds configNetworkSdkLazy with its shared
 * INSTANCE.
 */
package com.norroria.api.network;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

import com.norroria.api.ChatManager;

public final class ConfigSdkProvider extends Lambda implements Function0 {
    public static final ConfigSdkProvider INSTANCE = new ConfigSdkProvider();

    public ConfigSdkProvider() {
        super(0);
    }

    @Override
    public final Object invoke() {
        return ChatManager.getNetworkComponent().getFlyConfigNetworkSdk();
    }
}
