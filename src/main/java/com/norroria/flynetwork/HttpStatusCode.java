/*
 * Names the status codes that responses are compared against; as int compile-time constants, they
 * can serve as switch case labels and are inlined into callers.
 */
package com.norroria.flynetwork;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class HttpStatusCode {

    public static final int  SUCCESS = 200;
    public static final int  NOT_FOUND = 204;
    public static final int  AUTH_TOKEN_ERROR = 401;
    public static final int  INTERNAL_SERVER_ERROR = 500;

    public static final Companion Companion = new Companion((DefaultConstructorMarker)null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
