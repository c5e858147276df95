/*
 * Mutable holder for a name and a list of number strings used in a contact message; both fields
 * start null, and the setters store whatever they are given.
 */
package com.norroria.api.chat;

import java.util.List;

public final class ContactMessageParams {
   private String name;
   private List numbers;

   public final String getName() {
      return this.name;
   }

   public final List<String> getNumbers() {
      return this.numbers;
   }

   public final void setName(String name) {
      this.name = name;
   }

   public final void setNumbers(List<String> numbers) {
      this.numbers = numbers;
   }
}
