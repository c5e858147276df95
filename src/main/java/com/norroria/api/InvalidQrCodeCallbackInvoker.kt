/*
 * Wraps a fixed failure as a no-argument function: calling it reports failure to the callback with
 * the localized invalid QR code message, code 799, and the stored data.
 */
package com.norroria.api

import com.norroria.FlyExtensions
import com.norroria.R
import com.norroria.flycommons.FlyCallback
import com.norroria.flycommons.exception.FlyException

/** "Invalid QR code" error invocation. */
internal class InvalidQrCodeCallbackInvoker(private val callback: FlyCallback, private val data: HashMap<String, Any>) :
    Function0<Unit> {
    override fun invoke() {
        callback.flyResponse(
            false,
            FlyException(FlyExtensions.getString(R.string.fly_invalid_qrcode), 799),
            data
        )
    }
}
