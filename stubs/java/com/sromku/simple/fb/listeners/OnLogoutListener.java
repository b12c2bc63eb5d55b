/*
 * Stand-in for simple-fb's OnLogoutListener.
 */
package com.sromku.simple.fb.listeners;

public interface OnLogoutListener extends OnActionListener {

    void onLogout();
}
