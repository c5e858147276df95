package com.norroria.flynetwork

/**
 * Reports the trial-contacts sync as done, with the result map of the action it belongs to.
 */
class SyncTrialContactsSuccessCallback(private val action: SyncTrialContactsAction) : () -> Unit {
    override fun invoke() {
        action.callback.flyResponse(true, null, action.resultMap)
    }
}
