/*
 * Registers a Glide module so that every GlideUrl fetch goes through an OkHttp client, instead of
 * Glide's default network loader. The client adds request tokens to each request through
 * RequestTokenInterceptor. It also hands authentication challenges to TokenAuthenticator.
 */
package com.ixvodor.ixvodor_plugin.call;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;

import java.io.InputStream;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;
import com.norroria.flycommons.RequestTokenInterceptor;
import com.norroria.flycommons.TokenAuthenticator;

import okhttp3.OkHttpClient;

// Routes Glide's URL loading through an OkHttp client that carries the
// request token interceptor and the token authenticator.
public class GlideTokenModule extends AppGlideModule {
    @Override
    public void registerComponents(
        Context context,
        Glide glide,
        Registry registry
    ) {
        OkHttpClient client = new OkHttpClient.Builder()
            .addInterceptor(new RequestTokenInterceptor())
            .authenticator(new TokenAuthenticator())
            .build();
        // replace removes the default GlideUrl-to-InputStream loaders, so no URL fetch bypasses
        // this client.
        registry.replace(
            GlideUrl.class,
            InputStream.class,
            new OkHttpUrlLoader.Factory(client)
        );
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        builder.setLogLevel(2);
    }

    @Override
    public boolean isManifestParsingEnabled() { return false; }
}
