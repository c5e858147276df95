/*
 * Mutable latitude and longitude pair for a location message; both are boxed Doubles that start
 * null, and no range check is applied.
 */
package com.norroria.api.chat;

public final class LocationMessageParams {
   private Double latitude;
   private Double longitude;

   public final Double getLatitude() {
      return this.latitude;
   }

   public final Double getLongitude() {
      return this.longitude;
   }

   public final void setLatitude(Double latitude) {
      this.latitude = latitude;
   }

   public final void setLongitude(Double longitude) {
      this.longitude = longitude;
   }
}
