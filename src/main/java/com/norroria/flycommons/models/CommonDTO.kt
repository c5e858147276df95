/*
 * Bundles a string-keyed map of arbitrary values with a FlyCallback instance.
 */
package com.norroria.flycommons.models

import androidx.annotation.Keep
import com.norroria.flycommons.FlyCallback
import java.util.HashMap

@Keep
data class CommonDTO (
    val data: HashMap<String, Any>,
    val flyCallback: FlyCallback
)
