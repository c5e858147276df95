/*
 * A shared callback that only acts on success. It then pushes the current available features to
 * the registered features callback on the UI thread and ignores failures.
 */
package com.norroria.api

import com.norroria.flycommons.FlyCallback
import com.norroria.runOnUiThread

object UiRefreshCallback : FlyCallback {
        override fun flyResponse(
            outcome: Boolean,
            throwable: Throwable?,
            data: java.util.HashMap<String, Any>
        ) {
            if (outcome) {
                runOnUiThread {
                    ChatManager.getAvailableFeaturesCallback()
                        ?.onUpdateAvailableFeatures(ChatManager.getAvailableFeatures())
                }
            }
        }
    }
