package com.norroria.backup

/**
 * One phone number of a shared contact and whether it belongs to an app user.
 */
data class NumberModel(var number: String, var activeStatus: String)
