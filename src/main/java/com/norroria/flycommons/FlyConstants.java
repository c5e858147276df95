/*
 * Holds eight string keys, each exposed twice: through a static getter and through an identical
 * getter on a Companion object, which is the shape a Kotlin companion object takes when it is
 * called from Java. Both sets of getters read the same private constants, so the two paths always
 * return the same value. @Keep stops code shrinking from removing or renaming the class, so its
 * members stay reachable by name.
 */
package com.norroria.flycommons;

import androidx.annotation.Keep;

@Keep
public final class FlyConstants {

    private static final String PIN_EXPIRE_DAYS = "pinExpireDays";

    private static final String PIN_TIMEOUT = "pinTimeOut";

    private static final String MESSAGE = "message";

    private static final String DATA = "data";

    private static final String TOKEN = "token";

    private static final String IS_FIRST_TIME = "isFirstTime";

    private static final String PARAMS = "params";

    private static final String HTTP_STATUS_CODE = "http_status_code";

    /**
     * The private constructor leaves the Companion field as the only instance, so callers reach
     * these getters through FlyConstants.Companion.
     */
    public static final class Companion {
        private Companion(){}


        public final String getPIN_EXPIRE_DAYS() {
            return FlyConstants.PIN_EXPIRE_DAYS;
        }

        public final String getPIN_TIMEOUT() {
            return FlyConstants.PIN_TIMEOUT;
        }

        public final String getMESSAGE() {
            return FlyConstants.MESSAGE;
        }

        public final String getTOKEN() {
            return FlyConstants.TOKEN;
        }

        public final String getIS_FIRST_TIME() {
            return FlyConstants.IS_FIRST_TIME;
        }

        public final String getDATA() {
            return FlyConstants.DATA;
        }

        public final String getPARAMS() {
            return FlyConstants.PARAMS;
        }

        public final String getHTTP_STATUS_CODE() {
            return FlyConstants.HTTP_STATUS_CODE;
        }



    }

    public static final String getPIN_EXPIRE_DAYS() {
        return PIN_EXPIRE_DAYS;
    }

    public static final String getPIN_TIMEOUT() {
        return PIN_TIMEOUT;
    }

    public static final String getMESSAGE() {
        return MESSAGE;
    }

    public static final String getTOKEN() {
        return TOKEN;
    }

    public static final String getIS_FIRST_TIME() {
        return IS_FIRST_TIME;
    }

    public static final String getDATA() {
        return DATA;
    }

    public static final String getPARAMS() {
        return PARAMS;
    }

    public static final String getHTTP_STATUS_CODE() {
        return HTTP_STATUS_CODE;
    }

    public static final Companion Companion = new Companion();

}
