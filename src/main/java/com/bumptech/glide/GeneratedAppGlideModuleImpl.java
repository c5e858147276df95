package com.bumptech.glide;

import android.content.Context;

import app.glide.GlideRequestManager;

import com.bumptech.glide.manager.RequestManagerRetriever;
import com.ixvodor.ixvodor_plugin.call.GlideTokenModule;

import java.util.Collections;
import java.util.Set;

/**
 * What Glide's annotation processor makes for the app's module, which Glide looks up by this name:
 * it hands Glide the plugin's GlideTokenModule and makes every request manager a
 * GlideRequestManager, the typed request API.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final GlideTokenModule appGlideModule = new GlideTokenModule();

    GeneratedAppGlideModuleImpl(Context context) {
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return GlideRequestManager::new;
    }
}
