/*
 * Defines the string tags that name each kind of message, such as text, image and location. The
 * private constructor stops instantiation, and @Keep keeps the class and its constants through
 * code shrinking.
 */
package com.norroria.flycommons;

import androidx.annotation.Keep;

@Keep
public class MessageType {

    public static final String MESSAGE_TYPE_NOTIFICATION = "notification";
    public static final String MESSAGE_TYPE_TEXT = "text";
    public static final String MESSAGE_TYPE_IMAGE = "image";
    public static final String MESSAGE_TYPE_AUDIO = "audio";
    public static final String MESSAGE_TYPE_VIDEO = "video";
    public static final String MESSAGE_TYPE_FILE = "file";
    public static final String MESSAGE_TYPE_CONTACT = "contact";
    public static final String MESSAGE_TYPE_LOCATION = "location";
    public static final String MESSAGE_TYPE_WEBLINK = "weblink";
    public static final String MESSAGE_TYPE_AUTO_TEXT = "auto_text";
    public static final String MESSAGE_TYPE_MEET = "meet";

    private MessageType() {
    }

}
