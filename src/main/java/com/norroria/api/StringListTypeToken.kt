/*
 * Gson type token that captures List<String>, so the generic type survives erasure.
 */
package com.norroria.api

import com.google.gson.reflect.TypeToken

private class StringListTypeToken : TypeToken<List<String>>()
