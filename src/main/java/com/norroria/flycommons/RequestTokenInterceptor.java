/*
 * On each OkHttp call, reads the decoded token from FlyUtils and sets it as the Authorization
 * header, replacing any earlier value; an empty token sends the request unchanged.
 */
package com.norroria.flycommons;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the stored auth token to every request, when one is stored.
 */
public final class RequestTokenInterceptor implements Interceptor {

    static final String AUTHORIZATION = "Authorization";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String token = FlyUtils.decodedToken();
        if (token.isEmpty()) {
            return chain.proceed(request);
        }
        return chain.proceed(request.newBuilder().header(AUTHORIZATION, token).build());
    }
}
