/*
 * Stand-in for simple-fb's OnProfileListener; callers override and call up to both methods.
 */
package com.sromku.simple.fb.listeners;

import com.sromku.simple.fb.entities.Profile;

public class OnProfileListener {

    public void onComplete(Profile response) {
    }

    public void onFail(String reason) {
    }
}
