/*
 * Callback with one method for a granted and one for a denied permission.
 */
package com.jalvodex.message.permission;

public interface GrantPermissionListener {
    void onGrant();

    void onDeny();
}
