/*
 * Callback pair through which SimpleInstagram reports the outcome of the token exchange.
 */
package com.fennera.tsu.shared.social.instagram;

public interface SimpleInstagramLoginListener {

   public void onLoginSuccess();
   
   public void onLoginFailed();
}
