/*
 * Shared helpers for the SDK: class-name log tags, result-map entries written and read under keys
 * from FlyConstants, posting work to the main thread, string resources, and permission, network
 * and service checks. The object holds the logic, with @JvmStatic entry points for Java. Each
 * top-level function below delegates to it, and the extension forms carry @JvmName so their JVM
 * names don't clash with the plain forms that take the same parameters. The only state is the
 * lazily created main-thread Handler, which both runOnUiThread overloads share.
 */
package com.norroria

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.norroria.flycommons.FlyCommons
import com.norroria.flycommons.FlyConstants
import com.norroria.utils.CommonUtils

/**
 * Shared helpers: log tags, the keys of the result maps jobs report through, main-thread posting,
 * resources, permission and network checks. Java callers and `FlyExtensions.x(..)` use this
 * object; the top-level forms below the object are what Kotlin files import.
 */
object FlyExtensions {

    /**
     * Created on the first post and bound to the main looper, so it can be created from any
     * thread.
     */
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * The tag is the runtime class's simple name. An instance of a class named ChatManager gives
     * "ChatManager", while an anonymous class gives an empty string.
     */
    @get:JvmName("getTagOf")
    val Any.TAG: String
        get() = getTAG(this)

    @JvmStatic
    fun getTAG(any: Any): String = any.javaClass.simpleName

    @JvmStatic
    fun emptyStringFE(): String = ""

    @JvmStatic
    fun returnEmptyIfNull(value: String?): String = value ?: ""

    /**
     * Resolves through FlyCommons.applicationContext rather than through a caller's context.
     */
    @JvmStatic
    fun getString(@StringRes resId: Int): String = FlyCommons.applicationContext.getString(resId)

    @JvmStatic
    fun addData(map: MutableMap<String, in Any>, data: Any) {
        // The put replaces any value already stored under the data key. The `in Any` bound lets
        // maps with a wider value type, such as Any?, be passed.
        map.put(FlyConstants.getDATA(), data)
    }

    @JvmStatic
    fun addMessage(map: MutableMap<String, in Any>, message: String) {
        map.put(FlyConstants.getMESSAGE(), message)
    }

    @JvmName("addMessageTo")
    fun MutableMap<String, in Any>.addMessage(message: String) = addMessage(this, message)

    @JvmStatic
    fun addHttpStatusCode(map: MutableMap<String, in Any>, statusCode: Int) {
        map.put(FlyConstants.getHTTP_STATUS_CODE(), statusCode)
    }

    @JvmName("addHttpStatusCodeTo")
    fun MutableMap<String, in Any>.addHttpStatusCode(statusCode: Int) = addHttpStatusCode(this, statusCode)

    @JvmStatic
    fun addParams(map: MutableMap<String, in Any>, params: Any) {
        map.put(FlyConstants.getPARAMS(), params)
    }

    /**
     * Unlike the two-argument form, this writes under the caller's own key, not the params key.
     */
    @JvmStatic
    fun addParams(map: MutableMap<String, in Any>, value: Any, key: String) {
        map.put(key, value)
    }

    @JvmName("addParamsTo")
    fun MutableMap<String, in Any>.addParams(value: Any, key: String) = addParams(this, value, key)

    @JvmStatic
    fun getData(map: Map<String, Any?>): Any? = map[FlyConstants.getDATA()]

    /**
     * A missing key and a non-String value both read as an empty string.
     */
    @JvmStatic
    fun getMessage(map: Map<String, Any?>): String = map[FlyConstants.getMESSAGE()] as? String ?: ""

    @JvmStatic
    fun getParams(map: Map<String, Any?>): Any? = map[FlyConstants.getPARAMS()]

    /**
     * Always posts to the main thread, even when called on it.
     */
    @JvmStatic
    fun runOnUiThread(action: () -> Unit) {
        // Because it posts even when already on the main thread, the action runs after the current
        // message finishes and never inline.
        mainHandler.post(action)
    }

    @JvmStatic
    fun runOnUiThread(runnable: Runnable) {
        mainHandler.post(runnable)
    }

    @JvmStatic
    fun isInternetAvailable(context: Context): Boolean = CommonUtils.isNetConnected(context)

    @JvmName("isInternetAvailableOn")
    fun Context.isInternetAvailable(): Boolean = isInternetAvailable(this)

    @JvmStatic
    fun isPermissionAllowed(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    @JvmStatic
    @Suppress("DEPRECATION")
    fun isServiceRunning(serviceClass: Class<*>, context: Context): Boolean {
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Int.MAX_VALUE puts no cap on the list, and a match is by fully qualified class name.
        // Since Android 8 this list holds only the caller's own services.
        return activityManager.getRunningServices(Int.MAX_VALUE).any { it.service.className == serviceClass.name }
    }
}

/**
 * Top-level forms for Kotlin importers. Each delegates to FlyExtensions, so both sets share one
 * implementation.
 */
val Any.TAG: String
    @JvmName("getTagOf") get() = FlyExtensions.getTAG(this)

fun getTAG(any: Any): String = FlyExtensions.getTAG(any)

@JvmName("getTagOfReceiver")
fun Any.getTAG(): String = FlyExtensions.getTAG(this)

/**
 * Unlike emptyStringFE, this one does not go through the object.
 */
fun emptyString(): String = ""

fun emptyStringFE(): String = FlyExtensions.emptyStringFE()

fun returnEmptyIfNull(value: String?): String = FlyExtensions.returnEmptyIfNull(value)

@JvmName("returnEmptyIfNullOf")
fun String?.returnEmptyIfNull(): String = FlyExtensions.returnEmptyIfNull(this)

fun getString(@StringRes resId: Int): String = FlyExtensions.getString(resId)

fun addData(map: MutableMap<String, in Any>, data: Any) = FlyExtensions.addData(map, data)

@JvmName("addDataTo")
fun MutableMap<String, in Any>.addData(data: Any) = FlyExtensions.addData(this, data)

fun addMessage(map: MutableMap<String, in Any>, message: String) = FlyExtensions.addMessage(map, message)

@JvmName("addMessageTo")
fun MutableMap<String, in Any>.addMessage(message: String) = FlyExtensions.addMessage(this, message)

fun addHttpStatusCode(map: MutableMap<String, in Any>, statusCode: Int) = FlyExtensions.addHttpStatusCode(map, statusCode)

@JvmName("addHttpStatusCodeTo")
fun MutableMap<String, in Any>.addHttpStatusCode(statusCode: Int) = FlyExtensions.addHttpStatusCode(this, statusCode)

fun addParams(map: MutableMap<String, in Any>, params: Any) = FlyExtensions.addParams(map, params)

fun addParams(map: MutableMap<String, in Any>, value: Any, key: String) = FlyExtensions.addParams(map, value, key)

@JvmName("addParamsTo")
fun MutableMap<String, in Any>.addParams(value: Any, key: String) = FlyExtensions.addParams(this, value, key)

fun getData(map: Map<String, Any?>): Any? = FlyExtensions.getData(map)

@JvmName("getDataOf")
fun Map<String, Any?>.getData(): Any? = FlyExtensions.getData(this)

/**
 * At top level, reading the message exists only in this extension form.
 */
fun Map<String, Any?>.getMessage(): String = FlyExtensions.getMessage(this)

fun runOnUiThread(action: () -> Unit) = FlyExtensions.runOnUiThread(action)

fun runOnUiThread(runnable: Runnable) = FlyExtensions.runOnUiThread(runnable)

fun isInternetAvailable(context: Context): Boolean = FlyExtensions.isInternetAvailable(context)

fun isPermissionAllowed(context: Context, permission: String): Boolean = FlyExtensions.isPermissionAllowed(context, permission)

@JvmName("isPermissionAllowedOn")
fun Context.isPermissionAllowed(permission: String): Boolean = FlyExtensions.isPermissionAllowed(this, permission)

/**
 * From Android 10 writing to the app's own storage needs no permission, so only older versions
 * check it.
 */
fun Context.isWritePermissionAllowed(permission: String): Boolean =
    Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || isPermissionAllowed(this, permission)
