/*
 * Zero-argument function object whose invoke fetches the regular network SDK from ChatManager's
 * network component; FlyNetwork builds networkSdkLazy with its shared INSTANCE.
 */
package com.norroria.api.network;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Lambda;

import com.norroria.api.ChatManager;

public final class NetworkSdkProvider extends Lambda implements Function0 {
    public static final NetworkSdkProvider INSTANCE = new NetworkSdkProvider();

    public NetworkSdkProvider() {
        super(0);
    }

    @Override
    public final Object invoke() {
        return ChatManager.getNetworkComponent().getNetworkSdk();
    }
}
