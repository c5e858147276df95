/*
 * A closed set of message delivery states, each a singleton subclass holding a one-letter status
 * code that getStatus returns. States can be compared by INSTANCE identity or by code string.
 */
package com.norroria.api;

import kotlin.jvm.internal.DefaultConstructorMarker;

import androidx.annotation.Keep;

@Keep
public abstract class MessageStatus {
   /**
    * The code is fixed at construction and never changes.
    */
   private final String status;

   private MessageStatus(String status) {
      this.status = status;
   }

   /**
    * A public constructor that only forwards to the private one; every nested state passes null
    * for the marker.
    */
   public MessageStatus(String status, DefaultConstructorMarker marker) {
      this(status);
   }

   public final String getStatus() {
      return this.status;
   }

   public static final class ACKNOWLEDGED extends MessageStatus {
      public static final MessageStatus.ACKNOWLEDGED INSTANCE = new MessageStatus.ACKNOWLEDGED();

      private ACKNOWLEDGED() {
         super("A", (DefaultConstructorMarker)null);
      }
   }

   public static final class DELIVERED extends MessageStatus {
      public static final MessageStatus.DELIVERED INSTANCE = new MessageStatus.DELIVERED();

      private DELIVERED() {
         super("D", (DefaultConstructorMarker)null);
      }
   }

   public static final class RECEIVED extends MessageStatus {
      public static final MessageStatus.RECEIVED INSTANCE = new MessageStatus.RECEIVED();

      private RECEIVED() {
         super("R", (DefaultConstructorMarker)null);
      }
   }

   public static final class SEEN extends MessageStatus {
      public static final MessageStatus.SEEN INSTANCE = new MessageStatus.SEEN();

      private SEEN() {
         super("S", (DefaultConstructorMarker)null);
      }
   }

   /**
    * SENT uses "N" because "S" is already taken by SEEN, which keeps the five codes distinct.
    */
   public static final class SENT extends MessageStatus {
      public static final MessageStatus.SENT INSTANCE = new MessageStatus.SENT();

      private SENT() {
         super("N", (DefaultConstructorMarker)null);
      }
   }
}
