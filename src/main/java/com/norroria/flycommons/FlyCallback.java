package com.norroria.flycommons;

import java.util.HashMap;

/**
 * The callback every job reports through: success flag, the failure if any, and the result map.
 */
public interface FlyCallback {
    void flyResponse(boolean isSuccess, Throwable throwable, HashMap<String, Object> data);
}
