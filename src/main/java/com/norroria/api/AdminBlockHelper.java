/*
 * Callbacks for admin block changes, either on one user or between two users.
 */
package com.norroria.api;

public interface AdminBlockHelper {
    void onAdminBlockedOtherUser(String toUser, String fromUser,boolean isBlocked);
    void onAdminBlockedUser(String fromUser,boolean isBlocked);
}
