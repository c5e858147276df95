package com.norroria.flycall.call.joincall;

/**
 * The UI-thread step of JoinCallViaLinkClient's signal-server retry; CallbackRunnable runs the
 * deferred retry on the client it holds.
 */
public final class JoinCallController {
    public final JoinCallViaLinkClient this$0;

    public JoinCallController(JoinCallViaLinkClient client) {
        this.this$0 = client;
    }
}
