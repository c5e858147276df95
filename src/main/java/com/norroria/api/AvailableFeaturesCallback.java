/*
 * Callback that delivers an updated set of available features.
 */
package com.norroria.api;

import com.norroria.flycommons.Features;

public interface AvailableFeaturesCallback {
    void onUpdateAvailableFeatures(Features features);
}
