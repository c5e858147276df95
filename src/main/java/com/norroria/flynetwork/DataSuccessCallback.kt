/*
 * Reports success with no error and the action's map to its callback.
 */
package com.norroria.flynetwork

class DataSuccessCallback(private val action: SyncTrialContactsAction) :
    () -> Unit {
    override fun invoke() {
        action.callback.flyResponse(true, null, action.map)
    }
}
