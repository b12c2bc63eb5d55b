/*
 * Stand-in for simple-fb's OnLoginListener.
 */
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.Permission;

public interface OnLoginListener extends OnActionListener {

    void onLogin();

    void onNotAcceptingPermissions(Permission.Type type);
}
