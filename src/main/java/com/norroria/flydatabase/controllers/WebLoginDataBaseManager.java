/*
 * Keeps web-login rows in the WebLogin table through the greenDAO session. Each row is identified
 * by a QR unique token together with a browser name and an OS version. Callers check for a row by
 * token alone or by all three fields, insert rows, list them, and delete one token's rows or the
 * whole table.
 */
package com.norroria.flydatabase.controllers;

import kotlin.jvm.internal.Intrinsics;

import androidx.annotation.Keep;

import com.norroria.flydatabase.FlyDatabase;
import com.norroria.flydatabase.dao.WebLoginDao;
import com.norroria.flydatabase.model.WebLogin;

import java.util.List;

@Keep
public final class WebLoginDataBaseManager {
    /**
     * The socketId argument is compared with the QrUniqueToken column; any matching row makes the
     * result true.
     */
    public final boolean checkLoggedDetailsAvailable(String socketId) {
        Intrinsics.checkNotNullParameter(socketId, "socketId");

        List<WebLogin> webLoginList = FlyDatabase.getDaoSession()
                .queryBuilder(WebLogin.class)
                .where(WebLoginDao.Properties.QrUniqueToken.eq(socketId))
                .list();

        return webLoginList != null && !webLoginList.isEmpty();
    }

    public final void deleteAllLoginDetails() {
        FlyDatabase.getDaoSession().getWebLoginDao().deleteAll();
    }

    /**
     * Removes every row with this token, whatever its browser or OS, in SQL and without detaching
     * entities already loaded.
     */
    public final void deleteSingleLoginDetails(String qrUniqueToken) {
        FlyDatabase.getDaoSession()
                .getWebLoginDao()
                .queryBuilder()
                .where(WebLoginDao.Properties.QrUniqueToken.eq(qrUniqueToken))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    /**
     * All three columns must match. The first match is returned, or null when there is none.
     */
    private final WebLogin getLoginDetails(String qrUniqueToken, String browserName, String osVersion) {
        List<WebLogin> webLoginDetails = FlyDatabase.getDaoSession()
                .queryBuilder(WebLogin.class)
                .where(WebLoginDao.Properties.QrUniqueToken.eq(qrUniqueToken))
                .where(WebLoginDao.Properties.BrowserName.eq(browserName))
                .where(WebLoginDao.Properties.OsVersion.eq(osVersion))
                .list();

        return !webLoginDetails.isEmpty() ? webLoginDetails.get(0) : null;
    }

    public final List<WebLogin> getLoginDetailsList() {
        List<WebLogin> webLoginDetails = FlyDatabase.getDaoSession().getWebLoginDao().queryBuilder().list();
        Intrinsics.checkNotNullExpressionValue(webLoginDetails, "daoSession.webLoginDao.queryBuilder().list()");
        return webLoginDetails;
    }

    public final void insertLoginDetails(WebLogin webLogin) {
        Intrinsics.checkNotNullParameter(webLogin, "webLogin");
        // Plain insert with no duplicate check here; isAlreadyAvailable is the method that checks
        // for a row with the same token, browser and OS.
        FlyDatabase.getDaoSession().getWebLoginDao().insert(webLogin);
    }

    public final boolean isAlreadyAvailable(String qrUniqueToken, String browserName, String osVersion) {
        Intrinsics.checkNotNullParameter(qrUniqueToken, "qrUniqueToken");
        Intrinsics.checkNotNullParameter(browserName, "browserName");
        Intrinsics.checkNotNullParameter(osVersion, "osVersion");

        WebLogin webLogin = getLoginDetails(qrUniqueToken, browserName, osVersion);
        return webLogin != null;
    }
}
