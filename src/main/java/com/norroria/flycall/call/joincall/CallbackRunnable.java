/*
 * Runnable holding a JoinCallController; each run calls runDeferredTask on the object reached
 * through that owner's this$0 field.
 */
package com.norroria.flycall.call.joincall;

public final class CallbackRunnable implements Runnable {
    public final JoinCallController owner;

    @Override
    public final void run() {
        owner.this$0.runDeferredTask();
    }

    public CallbackRunnable(JoinCallController joinCallController) {
        this.owner = joinCallController;
    }
}
