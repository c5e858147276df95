package com.norroria.flycommons;

import com.norroria.api.network.FlyNetwork;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

/**
 * Answers a 401 by logging in again for a fresh token and retrying the request once with it.
 */
public final class TokenAuthenticator implements Authenticator {

    @Override
    public Request authenticate(Route route, Response response) {
        // A retried request or the login call itself is not retried again.
        if (response.priorResponse() != null || response.request().url().encodedPath().endsWith("/login")) {
            return null;
        }
        CountDownLatch latch = new CountDownLatch(1);
        AtomicBoolean refreshed = new AtomicBoolean(false);
        FlyNetwork.refreshAuthToken(Prefs.getString("licenseKey"), (isSuccess, throwable, data) -> {
            refreshed.set(isSuccess);
            latch.countDown();
        });
        try {
            if (!latch.await(30, TimeUnit.SECONDS) || !refreshed.get()) {
                return null;
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
        String token = FlyUtils.decodedToken();
        if (token.isEmpty()) {
            return null;
        }
        return response.request().newBuilder().header(RequestTokenInterceptor.AUTHORIZATION, token).build();
    }
}
