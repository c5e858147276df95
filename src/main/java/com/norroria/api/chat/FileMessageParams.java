/*
 * Mutable holder for a file payload: the file itself, its local path or a remote URL, plus a name,
 * size, duration, caption and a thumbnail string. Only caption has a default, the empty string;
 * everything else starts null.
 */
package com.norroria.api.chat;

import java.io.File;

public final class FileMessageParams {
   private String caption;
   /**
    * Boxed Long, so null can stand for no duration where a primitive would default to 0; fileSize
    * uses the same type with the same effect.
    */
   private Long duration;
   /**
    * file, localFilePath and fileUrl are set independently, and nothing here requires exactly one
    * of them to be present.
    */
   private File file;
   private String fileName;
   private Long fileSize;
   private String fileUrl;
   private String localFilePath;
   private String thumbImage;

   public FileMessageParams() {
      this.caption = "";
   }

   public final String getCaption() {
      return this.caption;
   }

   public final Long getDuration() {
      return this.duration;
   }

   public final File getFile() {
      return this.file;
   }

   public final String getFileName() {
      return this.fileName;
   }

   public final Long getFileSize() {
      return this.fileSize;
   }

   public final String getFileUrl() {
      return this.fileUrl;
   }

   public final String getLocalFilePath() {
      return this.localFilePath;
   }

   public final String getThumbImage() {
      return this.thumbImage;
   }

   public final void setCaption(String caption) {
      this.caption = caption;
   }

   public final void setDuration(Long duration) {
      this.duration = duration;
   }

   public final void setFile(File file) {
      this.file = file;
   }

   public final void setFileName(String fileName) {
      this.fileName = fileName;
   }

   public final void setFileSize(Long fileSize) {
      this.fileSize = fileSize;
   }

   public final void setFileUrl(String fileUrl) {
      this.fileUrl = fileUrl;
   }

   public final void setLocalFilePath(String localFilePath) {
      this.localFilePath = localFilePath;
   }

   public final void setThumbImage(String thumbImage) {
      this.thumbImage = thumbImage;
   }
}
