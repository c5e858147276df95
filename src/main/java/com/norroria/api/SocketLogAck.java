/*
 * A socket acknowledgement handler that only logs the acknowledgement arguments under the IOSOCKET
 * debug tag. One shared instance.
 */
package com.norroria.api;

import android.util.Log;

import io.socket.client.Ack;

import java.util.Arrays;

public final class SocketLogAck implements Ack {
   public static final SocketLogAck INSTANCE = new SocketLogAck();

   @Override
   public final void call(Object[] args) {
      String tag = "IOSOCKET";
      Log.d(tag, Arrays.toString(args));
   }
}
