/*
 * Mutable holder for an edit: the id of the message to change, its replacement text, and the ids
 * of users mentioned in that text. The empty constructor sets nothing, so all three fields start
 * null. The setters store values without checking them, so any field left unset stays null.
 */
package com.norroria.api.chat;

import java.util.List;

public final class EditMessage {
   private String editedTextContent;
   private List mentionedUsersIds;
   private String messageId;

   public EditMessage() {
   }

   public final String getEditedTextContent() {
      return this.editedTextContent;
   }

   public final List<String> getMentionedUsersIds() {
      return this.mentionedUsersIds;
   }

   public final String getMessageId() {
      return this.messageId;
   }

   public final void setEditedTextContent(String editedTextContent) {
      this.editedTextContent = editedTextContent;
   }

   public final void setMentionedUsersIds(List<String> mentionedUsersIds) {
      this.mentionedUsersIds = mentionedUsersIds;
   }

   public final void setMessageId(String messageId) {
      this.messageId = messageId;
   }
}
