/*
 * Shares string literals across the network layer. Being compile-time constants, they are copied
 * into each class that uses them, so changing a value means rebuilding those classes.
 */
package com.norroria.flynetwork;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class NetworkConstants {

    public static final String MESSAGE = "message";
    public static final String DATA = "data";
    public static final String STATUS = "status";
    public static final String TAG = "FLyNetwork";
    public static final String DELETE = "delete";

    public static final String DELETE_ALL = "delete_all";
    public static final String CALL_ID = "callId ";

    public static final Companion Companion = new Companion((DefaultConstructorMarker)null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
