package com.norroria.api.utils

import android.content.Context
import android.text.format.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Turns the seconds since a user's last activity into the "last seen" text.
 */
object ChatTimeFormatter {

    /**
     * Zero seconds means the user is active now. Otherwise the text names today, yesterday or the date,
     * with the time in the device's 12 or 24 hour format.
     */
    fun getLastSeenTime(context: Context, lastActivitySeconds: Long, capitalized: Boolean): String {
        if (lastActivitySeconds == 0L) return if (capitalized) "Online" else "online"
        val seen = Calendar.getInstance().apply { timeInMillis = System.currentTimeMillis() - lastActivitySeconds * 1000 }
        val now = Calendar.getInstance()
        val time = SimpleDateFormat(if (DateFormat.is24HourFormat(context)) "HH:mm" else "hh:mm a", Locale.getDefault()).format(seen.time)
        val prefix = if (capitalized) "Last seen" else "last seen"
        val yesterday = (now.clone() as Calendar).apply { add(Calendar.DAY_OF_YEAR, -1) }
        return when {
            isSameDay(seen, now) -> "$prefix today at $time"
            isSameDay(seen, yesterday) -> "$prefix yesterday at $time"
            else -> "$prefix on ${SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(seen.time)} at $time"
        }
    }

    /**
     * The moment of the last activity in epoch milliseconds, as text; "0" when the user is active now.
     */
    fun getLastSeenTimeStamp(lastActivitySeconds: Long, inSeconds: Boolean): String {
        if (lastActivitySeconds == 0L) return "0"
        val millis = System.currentTimeMillis() - lastActivitySeconds * 1000
        return (if (inSeconds) millis / 1000 else millis).toString()
    }

    private fun isSameDay(a: Calendar, b: Calendar): Boolean =
        a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR)
}
