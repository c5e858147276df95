package com.norroria.api

import com.norroria.flycommons.FlyCallback

/**
 * Internal no-op [FlyCallback] that ignores the response.
 */
internal val NoOpFlyCallback: FlyCallback = FlyCallback { _, _, _ -> }
