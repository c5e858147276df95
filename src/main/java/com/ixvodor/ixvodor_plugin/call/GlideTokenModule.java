package com.ixvodor.ixvodor_plugin.call;

import android.content.Context;

import com.bumptech.glide.d_2;
import com.bumptech.glide.j_2;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;

import java.io.InputStream;

import l2.h_2;

import okhttp3.OkHttpClient;

// Routes Glide's URL loading through an OkHttp client that carries the
// request token interceptor and the token authenticator.
public class GlideTokenModule extends v2.a_2 {
    @Override
    public void a(
        Context context,
        com.bumptech.glide.c_2 glide,
        j_2 registry
    ) {
        // Glide image fetches go through this client, so they carry the same request token
        // interceptor and authenticator as other requests.
        OkHttpClient client = new OkHttpClient.Builder()
            .a(new RequestTokenInterceptor())
            .b(new TokenAuthenticator())
            .c();
        // Replaces the URL loader for this model type, so every remote image goes through the
        // client above.
        registry.r(
            h_2.class,
            InputStream.class,
            new OkHttpUrlLoader.Factory(client)
        );
    }

    @Override
    public void b(Context context, d_2 builder) {
        builder.b(2);
    }

    @Override
    public boolean c() { return false; }
}
