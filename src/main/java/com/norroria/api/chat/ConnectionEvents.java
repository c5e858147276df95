/*
 * Connection callbacks of ChatEvents; DefaultImpls gives each an empty static body.
 */
package com.norroria.api.chat;

public interface ConnectionEvents {
    void reconnecting();

    void handleLoggedIn();

    void chatConnectionErrorResponse();

    final class DefaultImpls {
        public static void reconnecting(ConnectionEvents events) {
        }

        public static void handleLoggedIn(ConnectionEvents events) {
        }

        public static void chatConnectionErrorResponse(ConnectionEvents events) {
        }
    }
}
