/*
 * Wraps a TLRPC.Message and keeps a separate messageText copied from its text. setIsRead changes
 * the wrapped message itself, so every holder of that message sees unread as false.
 */
package com.welrivia.messenger;

import com.welrivia.tgnet.TLRPC;

/**
 * A message as the screens show it.
 */
public class MessageObject {

    public TLRPC.Message messageOwner;
    public CharSequence messageText;

    public MessageObject(TLRPC.Message message) {
        messageOwner = message;
        messageText = message.text;
    }

    public int getId() {
        return messageOwner.id;
    }

    public void setIsRead() {
        messageOwner.unread = false;
    }

    /** Rebuilds the shown text from the message. */
    public void checkLayout() {
        // Here a null text becomes an empty string, whereas the constructor copies a null text
        // through as is.
        messageText = messageOwner.text != null ? messageOwner.text : "";
    }
}
