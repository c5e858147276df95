/*
 * Defines the callbacks a listener receives when a broadcast-group operation finishes: creation,
 * deletion, renaming, and adding or removing a user. Every callback carries the same three values,
 * a success flag, a result message and the broadcast id, so one handler shape fits all five. The
 * nested DefaultImpls class gives each callback a static, empty body that takes the listener as an
 * extra first argument, so an implementer can hand off any callback it does not care about.
 */
package com.norroria.api.broadcast;

/**
 * Interface representing broadcast events.
 */
public interface BroadcastEvents {

    /**
     * Called when a broadcast group is created.
     *
     * @param isSuccess   True if the broadcast group is created successfully, false otherwise.
     * @param message     Message indicating the result.
     * @param broadcastId Unique identifier for the broadcast group.
     */
    void onBroadcastCreated(boolean isSuccess, String message, String broadcastId);

    /**
     * Called when a broadcast group is deleted.
     *
     * @param isSuccess   True if the broadcast group is deleted successfully, false otherwise.
     * @param message     Message indicating the result.
     * @param broadcastId Unique identifier for the broadcast group.
     */
    void onBroadcastDeleted(boolean isSuccess, String message, String broadcastId);

    /**
     * Called when the name of a broadcast group is updated.
     *
     * @param isSuccess   True if the broadcast group name is updated successfully, false otherwise.
     * @param message     Message indicating the result.
     * @param broadcastId Unique identifier for the broadcast group.
     */
    void onBroadcastNameUpdated(boolean isSuccess, String message, String broadcastId);

    /**
     * Called when a user is added to a broadcast group.
     *
     * @param isSuccess   True if the user is added to the broadcast group successfully, false otherwise.
     * @param message     Message indicating the result.
     * @param broadcastId Unique identifier for the broadcast group.
     */
    void onBroadcastUserAdded(boolean isSuccess, String message, String broadcastId);

    /**
     * Called when a user is removed from a broadcast group.
     *
     * @param isSuccess   True if the user is removed from the broadcast group successfully, false otherwise.
     * @param message     Message indicating the result.
     * @param broadcastId Unique identifier for the broadcast group.
     */
    void onBroadcastUserRemoved(boolean isSuccess, String message, String broadcastId);

    /**
     * Holds one static no-op for each interface method, with that method's parameters preceded by
     * the listener. Calling one changes nothing on the listener or its arguments, so delegating to
     * it is the same as ignoring the event.
     */
    final class DefaultImpls {
        /**
         * Reads none of its arguments, so a null listener, message or id passes through without
         * effect, and there is no return value to report anything back.
         */
        public static void onBroadcastCreated(BroadcastEvents events, boolean isSuccess, String message, String broadcastId) {
        }

        public static void onBroadcastDeleted(BroadcastEvents events, boolean isSuccess, String message, String broadcastId) {
        }

        public static void onBroadcastNameUpdated(BroadcastEvents events, boolean isSuccess, String message, String broadcastId) {
        }

        public static void onBroadcastUserAdded(BroadcastEvents events, boolean isSuccess, String message, String broadcastId) {
        }

        public static void onBroadcastUserRemoved(BroadcastEvents events, boolean isSuccess, String message, String broadcastId) {
        }
    }
}
