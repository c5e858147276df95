/*
 * Returns the SDK component's offline action handler, fetched anew on each invocation.
 */
package com.norroria.api

internal val OfflineActionHandlerSupplier: () -> Any? = {
    ChatManager.sdkComponent.getOfflineActionServiceHandler()
}
