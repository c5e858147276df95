/*
 * Gson TypeToken subclass that keeps the full List<Contact?>? type available at runtime despite
 * erasure.
 */
package com.norroria.xmpp

import com.google.gson.reflect.TypeToken
import com.norroria.flycommons.models.Contact

class XMPPControllerGetRosterListType : TypeToken<List<Contact?>?>()
