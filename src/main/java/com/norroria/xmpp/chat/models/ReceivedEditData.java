/*
 * Holds the latest ReceivedEditedData for the whole process: a static field reached through
 * INSTANCE, null until setReceivedEditedData stores a model, which then replaces any earlier one.
 */
package com.norroria.xmpp.chat.models;

import kotlin.jvm.internal.Intrinsics;

public final class ReceivedEditData {

    public static final ReceivedEditData INSTANCE = new ReceivedEditData();
    private static ReceivedEditedData mReceivedEditedData = null;

    private ReceivedEditData() {
    }

    public final ReceivedEditedData getReceivedEditedData() {
        return mReceivedEditedData;
    }
    public final void  setReceivedEditedData(ReceivedEditedData model) {
        Intrinsics.checkNotNullParameter(model, "model");
        mReceivedEditedData = model;
    }
}
