/*
 * Reply IQ that holds a message model for the caller while sending only an empty query element;
 * the nested model is a plain holder read through getters.
 */
package com.norroria.xmpp.chat.iqresponse;

import org.jivesoftware.smack.packet.IQ;

/** The reply to IQGetMessage: the stored message, or none when the server does not know it. */
public class ResponseGetMessage extends IQ {
    private final MessageModel messageModel;

    /**
     * A null messageModel stands for the no-message case, so callers check getMessageModel before
     * reading fields from it.
     */
    public ResponseGetMessage(MessageModel messageModel) {
        super("query", "urn:xmpp:norroria:message");
        this.messageModel = messageModel;
    }

    public MessageModel getMessageModel() {
        return messageModel;
    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
        // Only the empty <query xmlns='urn:xmpp:norroria:message'/> is written; the model is not
        // serialized back.
        xml.setEmptyElement();
        return xml;
    }

    /** One message as stored on the server; filled by Gson from the message element's attributes. */
    public static class MessageModel {
        /**
         * The fields have no setters and the class no explicit constructor, so new MessageModel()
         * leaves all eight null until something fills them by reflection.
         */
        private String messageId;
        private String messageBody;
        private String messageTime;
        private String deletedStatus;
        private String editMessageId;
        private String editMessageStatus;
        private String topicId;
        private String metaData;

        public String getMessageId() {
            return messageId;
        }

        public String getMessageBody() {
            return messageBody;
        }

        public String getMessageTime() {
            return messageTime;
        }

        public String getDeletedStatus() {
            return deletedStatus;
        }

        public String getEditMessageId() {
            return editMessageId;
        }

        public String getEditMessageStatus() {
            return editMessageStatus;
        }

        public String getTopicId() {
            return topicId;
        }

        public String getMetaData() {
            return metaData;
        }
    }
}
