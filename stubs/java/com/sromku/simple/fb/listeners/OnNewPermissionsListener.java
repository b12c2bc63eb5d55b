/*
 * Stand-in for simple-fb's OnNewPermissionsListener.
 */
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.Permission;

import java.util.List;

public interface OnNewPermissionsListener extends OnActionListener {

    void onSuccess(String accessToken, List<Permission> declinedPermissions);

    void onNotAcceptingPermissions(Permission.Type type);
}
