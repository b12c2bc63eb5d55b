/*
 * Stand-in for simple-fb's listener base: the calls every simple-fb listener has.
 */
package com.sromku.simple.fb.listeners;

public interface OnActionListener {

    void onThinking();

    void onException(Throwable throwable);

    void onFail(String reason);
}
