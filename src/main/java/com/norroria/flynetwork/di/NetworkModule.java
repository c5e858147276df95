/*
 * Creates the HTTP stack and registers every piece in the process-wide DIContainer, so other code
 * fetches it by class or by name. Setup runs in two phases that must run in order. initialize
 * builds the shared Gson, the interceptors, the "auth" and "open" OkHttp clients and the config
 * Retrofit. initializeBaseNetworkSdk then reads those clients and Gson back from the container and
 * builds the auth, open and backup Retrofits. The module keeps only the Context; all other state
 * lives in the container.
 */
package com.norroria.flynetwork.di;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.norroria.R;
import com.norroria.di.DIContainer;
import com.norroria.flycommons.Prefs;
import com.norroria.flycommons.RequestTokenInterceptor;
import com.norroria.flycommons.TokenAuthenticator;
import com.norroria.flynetwork.ApiCalls;
import com.norroria.flynetwork.BackupApiCalls;
import com.norroria.flynetwork.ConfigApiCalls;
import com.norroria.flynetwork.FlyConfigNetworkSdk;
import com.norroria.flynetwork.FlyNetworkSdk;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import com.facebook.stetho.okhttp3.StethoInterceptor;

import java.util.concurrent.TimeUnit;

public final class NetworkModule {
    
    /**
     * Used to read the config and backup domains from string resources, and passed to both SDK
     * objects.
     */
    private final Context context;
    
    public NetworkModule(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }
    
    public final void initialize() {
        initializeConfigServices();
    }
    
    private void initializeConfigServices() {
        // The config base URL comes from a bundled resource, so it is available before any stored
        // settings, unlike the base URL read later from Prefs.
        String configBaseUrl = context.getString(R.string.fly_config_api_domain);
        DIContainer.INSTANCE.registerNamedInstance("configBaseUrl", configBaseUrl);
        
        DIContainer.INSTANCE.registerInstance(Retrofit.Builder.class, new Retrofit.Builder());
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        DIContainer.INSTANCE.registerInstance(HttpLoggingInterceptor.class, loggingInterceptor);
        
        Gson gson = new GsonBuilder().create();
        Intrinsics.checkNotNullExpressionValue(gson, "GsonBuilder().create()");
        DIContainer.INSTANCE.registerInstance(Gson.class, gson);
        
        RequestTokenInterceptor requestTokenInterceptor = new RequestTokenInterceptor();
        DIContainer.INSTANCE.registerInstance(RequestTokenInterceptor.class, requestTokenInterceptor);
        
        TokenAuthenticator tokenAuthenticator = new TokenAuthenticator();
        DIContainer.INSTANCE.registerInstance(TokenAuthenticator.class, tokenAuthenticator);
        
        StethoInterceptor stethoInterceptor = new StethoInterceptor();
        DIContainer.INSTANCE.registerInstance(StethoInterceptor.class, stethoInterceptor);
        
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        DIContainer.INSTANCE.registerInstance(OkHttpClient.Builder.class, builder);
        // Stetho is a network interceptor, so it sees requests as sent on the wire, while the
        // logging and token interceptors run as application interceptors.
        builder.addNetworkInterceptor(DIContainer.INSTANCE.getInstance(StethoInterceptor.class));
        builder.addInterceptor(loggingInterceptor);
        builder.addInterceptor(DIContainer.INSTANCE.getInstance(RequestTokenInterceptor.class));
        // OkHttp consults the authenticator when a response asks for authentication.
        builder.authenticator(DIContainer.INSTANCE.getInstance(TokenAuthenticator.class));
        // On the auth client, connect, read and write may each take up to five minutes, and
        // redirects are not followed.
        builder.connectTimeout(5L, TimeUnit.MINUTES)
                .readTimeout(5L, TimeUnit.MINUTES)
                .writeTimeout(5L, TimeUnit.MINUTES)
                .followRedirects(false);
        
        OkHttpClient authClient = builder.build();
        // Stored under "auth"; initializeBaseNetworkSdk uses this client for both the auth and the
        // backup Retrofits.
        DIContainer.INSTANCE.registerNamedInstance("auth", authClient);
        
        builder = new OkHttpClient.Builder();
        builder.addInterceptor(loggingInterceptor);
        builder.addNetworkInterceptor(DIContainer.INSTANCE.getInstance(StethoInterceptor.class));
        // These shorter limits, 15 seconds to connect and 10 to read or write, apply to the open
        // client built next; the earlier build call already fixed the auth client's five-minute
        // settings.
        builder.connectTimeout(15L, TimeUnit.SECONDS)
                .readTimeout(10L, TimeUnit.SECONDS)
                .writeTimeout(10L, TimeUnit.SECONDS)
                .followRedirects(false);
        
        OkHttpClient openClient = builder.build();
        DIContainer.INSTANCE.registerNamedInstance("open", openClient);
        
        // The config Retrofit reads its base URL back from the container under "configBaseUrl" and
        // sends requests through the open client with the shared Gson.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(DIContainer.INSTANCE.getNamedInstance("configBaseUrl", String.class))
                .client(openClient)
                .addConverterFactory(GsonConverterFactory.create(DIContainer.INSTANCE.getInstance(Gson.class)))
                .build();
        DIContainer.INSTANCE.registerNamedInstance("configRetrofit", retrofit);
        
        ConfigApiCalls configApiCalls = retrofit.create(ConfigApiCalls.class);
        Intrinsics.checkNotNullExpressionValue(configApiCalls, "configApiCalls");
        DIContainer.INSTANCE.registerInstance(ConfigApiCalls.class, configApiCalls);
        
        FlyConfigNetworkSdk flyCommonSdk = new FlyConfigNetworkSdk(context, configApiCalls);
        DIContainer.INSTANCE.registerInstance(FlyConfigNetworkSdk.class, flyCommonSdk);
    }
    
    /**
     * Must run after initialize, because it looks up "auth", "open" and Gson, which only the
     * config phase registers; Retrofit's baseUrl throws if the value stored in Prefs is null or
     * not a valid URL.
     */
    public final void initializeBaseNetworkSdk() {
        String baseUrl = Prefs.getString("com.norroria.base_url");
        DIContainer.INSTANCE.registerNamedInstance("baseUrl", baseUrl);
        
        String backupUrl = context.getString(R.string.fly_backup_api_domain);
        DIContainer.INSTANCE.registerNamedInstance("backup", backupUrl);
        
        // The auth and open Retrofits share the stored base URL and differ only in which
        // registered OkHttp client they use.
        Retrofit authRetrofit = new Retrofit.Builder()
                .baseUrl(DIContainer.INSTANCE.getNamedInstance("baseUrl", String.class))
                .client(DIContainer.INSTANCE.getNamedInstance("auth", OkHttpClient.class))
                .addConverterFactory(GsonConverterFactory.create(DIContainer.INSTANCE.getInstance(Gson.class)))
                .build();
        DIContainer.INSTANCE.registerNamedInstance("authRetrofit", authRetrofit);
        
        Retrofit openRetrofit = new Retrofit.Builder()
                .baseUrl(DIContainer.INSTANCE.getNamedInstance("baseUrl", String.class))
                .client(DIContainer.INSTANCE.getNamedInstance("open", OkHttpClient.class))
                .addConverterFactory(GsonConverterFactory.create(DIContainer.INSTANCE.getInstance(Gson.class)))
                .build();
        DIContainer.INSTANCE.registerNamedInstance("openRetrofit", openRetrofit);
        
        // Targets the bundled backup domain but reuses the "auth" client, so it gets that client's
        // interceptors, authenticator and five-minute timeouts.
        Retrofit backupRetrofit = new Retrofit.Builder()
                .baseUrl(DIContainer.INSTANCE.getNamedInstance("backup", String.class))
                .client(DIContainer.INSTANCE.getNamedInstance("auth", OkHttpClient.class))
                .addConverterFactory(GsonConverterFactory.create(DIContainer.INSTANCE.getInstance(Gson.class)))
                .build();
        DIContainer.INSTANCE.registerNamedInstance("backupRetrofit", backupRetrofit);
        
        ApiCalls authApiCalls = authRetrofit.create(ApiCalls.class);
        Intrinsics.checkNotNullExpressionValue(authApiCalls, "authApiCalls");
        // The auth-client ApiCalls becomes the unnamed ApiCalls entry, so a lookup by class alone
        // returns it, while the open one is kept under "openApiCalls".
        DIContainer.INSTANCE.registerInstance(ApiCalls.class, authApiCalls);
        
        ApiCalls openApiCalls = openRetrofit.create(ApiCalls.class);
        DIContainer.INSTANCE.registerNamedInstance("openApiCalls", openApiCalls);
        
        BackupApiCalls backupApiCalls = backupRetrofit.create(BackupApiCalls.class);
        Intrinsics.checkNotNullExpressionValue(backupApiCalls, "backupApiCalls");
        DIContainer.INSTANCE.registerInstance(BackupApiCalls.class, backupApiCalls);
        
        Intrinsics.checkNotNullExpressionValue(openApiCalls, "openApiCalls");
        FlyNetworkSdk networkSdk = new FlyNetworkSdk(context, openApiCalls, authApiCalls, backupApiCalls);
        DIContainer.INSTANCE.registerInstance(FlyNetworkSdk.class, networkSdk);
    }
    
}
