/*
 * Manages web (QR) login sessions. It decodes a scanned QR payload into a WebLogin record; stores,
 * checks and deletes those records through the shared web-login database manager; and sends an
 * encrypted credential payload over a socket as a "qrlogin" event. Decryption and encryption both
 * use a key built by FlyUtils.keyText from the "licenseKey" preference with argument 3, so that
 * preference must be set before either path runs. The singleton holds no state; all public methods
 * are static and share the date formatter.
 */
package com.norroria.api;

import kotlin.jvm.internal.Intrinsics;

import com.norroria.FlyExtensions;
import com.norroria.flycommons.FlyCallback;
import com.norroria.flycommons.FlyUtils;
import com.norroria.flycommons.LogMessage;
import com.norroria.flycommons.Prefs;
import com.norroria.flydatabase.FlyDatabaseManager;
import com.norroria.flydatabase.controllers.WebLoginDataBaseManager;
import com.norroria.flydatabase.model.WebLogin;
import io.socket.client.Socket;
import com.norroria.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class WebLoginDataManager {
   public static final WebLoginDataManager INSTANCE;

   static {
      WebLoginDataManager manager = new WebLoginDataManager();
      INSTANCE = manager;
   }

   private WebLoginDataManager() {
   }

   private final String formatLastLoginTime() {
      // Stamps the current time, not a value from the QR payload, and uses the device locale, so
      // day and month names vary with the device language.
      return (new SimpleDateFormat("EEE, d MMM yyyy hh:mm:ss a", Locale.getDefault())).format(new Date());
   }

   /**
    * Decrypts the scanned text with the license-derived key, UTF-decodes it and parses it as JSON.
    * A missing "token", "browser" or "platform" key, or decoded text that is not JSON, throws
    * JSONException to the caller. The last-login time records the moment of parsing.
    */
   public static final WebLogin getBarcodeResult(String barcodeResult) throws JSONException {
      Intrinsics.checkNotNullParameter(barcodeResult, "barcodeResult");
      String utfDecodedText = Utils.getUtfDecodedText(FlyUtils.decryptAPIString(barcodeResult, FlyUtils.keyText(Prefs.getString("licenseKey"), 3)));
      JSONObject object = new JSONObject(Utils.returnEmptyStringIfNull(utfDecodedText));
      WebLogin login = new WebLogin();
      login.setQrUniqeToken(object.getString("token"));
      login.setWebBrowserName(object.getString("browser"));
      login.setOsName(object.getString("platform"));
      login.setLastLoginTime(INSTANCE.formatLastLoginTime());
      return login;
   }

   public static final List<WebLogin> getWebLoginDetails() {
      FlyDatabaseManager.Companion flyDatabaseManager = FlyDatabaseManager.Companion;
      return flyDatabaseManager.getWEBLOGIN_INSTANCE().getLoginDetailsList();
   }

   public static final void insertWebLoginDetails(WebLogin webLogin) {
      Intrinsics.checkNotNullParameter(webLogin, "webLogin");
      FlyDatabaseManager.Companion.getWEBLOGIN_INSTANCE().insertLoginDetails(webLogin);
   }

   /**
    * Duplicate check on the triple of token, browser name and OS name. A null value in any of
    * these throws before the database is queried.
    */
   public static final boolean isWebLoginDetailsAvailable(WebLogin webLogin) {
      Intrinsics.checkNotNullParameter(webLogin, "webLogin");
      WebLoginDataBaseManager webLoginDataBaseManager = FlyDatabaseManager.Companion.getWEBLOGIN_INSTANCE();
      String qrUniqeToken = webLogin.getQrUniqeToken();
      Intrinsics.checkNotNullExpressionValue(qrUniqeToken, "webLogin.qrUniqeToken");
      String webBrowserName = webLogin.getWebBrowserName();
      Intrinsics.checkNotNullExpressionValue(webBrowserName, "webLogin.webBrowserName");
      String osName = webLogin.getOsName();
      Intrinsics.checkNotNullExpressionValue(osName, "webLogin.osName");
      return webLoginDataBaseManager.isAlreadyAvailable(qrUniqeToken, webBrowserName, osName);
   }

   /**
    * Delegates to FlyCore's session logout, passing the callback through unchanged.
    */
   public static final void logOutWebSessions$NorroRia_release(FlyCallback flyCallback) {
      Intrinsics.checkNotNullParameter(flyCallback, "flyCallback");
      FlyCore.sessionLogout$NorroRia_release(flyCallback);
   }

   /**
    * Removes every stored web-login record, with no per-session check.
    */
   public static final void webLoginDetailsCleared() {
      FlyDatabaseManager.Companion.getWEBLOGIN_INSTANCE().deleteAllLoginDetails();
   }

   /**
    * Deletes one record by socket ID only after confirming it exists; otherwise it just logs a
    * debug line.
    */
   public static final void webLoginDetailsCleared$NorroRia_release(String socketId) {
      Intrinsics.checkNotNullParameter(socketId, "socketId");
      if (FlyDatabaseManager.Companion.getWEBLOGIN_INSTANCE().checkLoggedDetailsAvailable(socketId)) {
         FlyDatabaseManager.Companion.getWEBLOGIN_INSTANCE().deleteSingleLoginDetails(socketId);
      } else {
         LogMessage.d(FlyExtensions.getTAG(INSTANCE), "loggedIn Details not available--->");
      }
   }

   /**
    * Sends username, password and the socket ID as JSON, encrypted with the license-derived key.
    * The result goes under "id" beside the caller's public key and is emitted as "qrlogin".
    */
   public static final void webLoginProcess(Socket socket, String publicKey) {
      JSONObject webLoginObj = new JSONObject();

      try {
         webLoginObj.put("username", Prefs.getString("username"));
         webLoginObj.put("password", Prefs.getString("password"));
         // A null socket throws NullPointerException here; this is not a JSONException, so it
         // escapes the catch below.
         Intrinsics.checkNotNull(socket);
         webLoginObj.put("socketId", socket.id());
         String key = FlyUtils.keyText(Prefs.getString("licenseKey"), 3);
         String encoded = FlyUtils.encryptAPIString(webLoginObj.toString(), key);
         JSONObject mainObj = new JSONObject();
         mainObj.put("id", encoded);
         mainObj.put("public_key", publicKey);
         // The payload carries the encrypted credentials, so it is not logged.
         LogMessage.d(FlyExtensions.getTAG(INSTANCE), "#qrlogin weblogin emit object");
         socket.emit("qrlogin", mainObj.toString(), SocketLogAck.INSTANCE);
         // Logged as soon as emit returns; the server's acknowledgement is only logged later by
         // SocketLogAck.
         LogMessage.e(FlyExtensions.getTAG(INSTANCE), "Emit Success");
      } catch (JSONException e) {
         // Only JSON building errors are caught and logged; nothing is emitted in that case.
         LogMessage.e(FlyExtensions.getTAG(INSTANCE), e);
      }
   }
}
