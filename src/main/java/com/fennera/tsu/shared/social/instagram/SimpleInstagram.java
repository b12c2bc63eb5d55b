/*
 * Runs an Instagram OAuth sign-in through one configured instance. The client id, secret, callback
 * and the derived authorize and token URLs are kept in static fields. setConfiguration must run
 * before getInstance, which otherwise returns null. login stores the listener and opens
 * SimpleInstagramOAuthActivity with the authorize URL. parseUri takes an authorization code, POSTs
 * it to the token URL on a background thread, keeps the JSON reply as the user and tells the
 * listener whether this worked. The getters read the token and user fields from that reply and
 * return empty strings while there is none.
 */
package com.fennera.tsu.shared.social.instagram;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.fennera.tsu.R;
import com.fennera.tsu.activities.settings.SimpleInstagramOAuthActivity;
import com.fennera.tsu.webservice.TSUServerRequest;

import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;
import org.json.JSONTokener;

public class SimpleInstagram {

   private static final String AUTHURL = "oauth/authorize/";
   private static final String TOKENURL = "oauth/access_token";
   public static final String APIURL = "https://api.instagram.com/v1";

   /**
    * These are static and each construction overwrites them, so the latest setConfiguration
    * applies to every caller.
    */
   public static String clientid;
   public static String clientsecret;
   public static String callback;
   public static String authURLString;
   public static String tokenURLString;

   private static SimpleInstagram sInstance;

   private JSONObject mUser;
   
   private SimpleInstagramLoginListener mInstagramLoginListener;

   private SimpleInstagram(Context context, String clientID, String clientSecret, String callback) {
      super();
      // With the custom servers ("7"), the sign-in goes to the custom server as well.
      String host = "7".equals(context.getString(R.string.environnement)) ? TSUServerRequest.getBaseUrl(context) : "https://api.instagram.com/";

      clientid = clientID;
      SimpleInstagram.callback = callback;
      clientsecret = clientSecret;

      // The authorize URL is host, then path, then query. Values are concatenated as given, so the
      // client id and callback must already be valid inside a query string.
      SimpleInstagram.authURLString = host + AUTHURL
            + "?client_id="
            + clientid
            + "&redirect_uri="
            + callback
            + "&response_type=code&display=touch&scope=likes+comments+relationships";

      // Carries the same parameters that parseUri also writes into the POST body, apart from the
      // code.
      SimpleInstagram.tokenURLString = host + TOKENURL + "?client_id=" + clientid
            + "&client_secret=" + clientsecret + "&redirect_uri=" + callback
            + "&grant_type=authorization_code";
   }

   public static void setConfiguration(Context context, String clientID, String clientSecret,
         String callback) {
      sInstance = new SimpleInstagram(context, clientID, clientSecret, callback);
   }

   public static final SimpleInstagram getInstance() {
      return sInstance;
   }

   static String convertStreamToString(InputStream is) {

      // The \A delimiter matches only at the start of input, so next() returns the whole stream as
      // one token. An empty stream gives "".
      Scanner s = new Scanner(is).useDelimiter("\\A");
      return s.hasNext() ? s.next() : "";
   }

   public void login(final Activity activity,
         SimpleInstagramLoginListener instagramLoginListener) {
      
      // Kept until a parseUri reply arrives; a later login replaces it.
      mInstagramLoginListener = instagramLoginListener;
      
      new AsyncTask<Void, Void, String>() {

         @Override
         protected String doInBackground(Void... params) {
            // getRequestToken only returns the prebuilt authorize URL, so no network call is made
            // in this background step.
            return getRequestToken();
         }

         @Override
         protected void onPostExecute(String requestToken) {
            Intent intent = new Intent(activity.getApplicationContext(),
                  SimpleInstagramOAuthActivity.class);
            intent.putExtra("extra_key_authurl", requestToken);
            activity.startActivity(intent);
         }

      }.execute();

   }

   public void logout(Context ctx) {
      // The CookieSyncManager instance is created before CookieManager is used. All WebView
      // cookies are then removed, session ones included, so the earlier sign-in session is not
      // reused.
      CookieSyncManager.createInstance(ctx);
      CookieManager cookieManager = CookieManager.getInstance();
      cookieManager.removeSessionCookie();
      cookieManager.removeAllCookie();
   }

   public void parseUri(final String code) {

      new AsyncTask<Void, String, JSONObject>() {

         @Override
         protected JSONObject doInBackground(Void... params) {
            JSONObject json = null;
            // Any failure leaves json null. This covers network errors, unparsable text, and a
            // reply that is not a JSON object (which fails the cast). onPostExecute then reports a
            // null reply as a failed login.
            try {
               URL url = new URL(tokenURLString);
               HttpURLConnection urlConnection = (HttpURLConnection) url
                     .openConnection();
               urlConnection.setRequestMethod("POST");
               urlConnection.setDoInput(true);
               urlConnection.setDoOutput(true);

               OutputStreamWriter writer = new OutputStreamWriter(
                     urlConnection.getOutputStream());
               // The form body repeats the token URL parameters and adds the authorization code.
               writer.write("client_id=" + clientid + "&client_secret="
                     + clientsecret + "&grant_type=authorization_code"
                     + "&redirect_uri=" + callback + "&code=" + code);
               writer.flush();

               String response = convertStreamToString(urlConnection
                     .getInputStream());

               JSONTokener tokener = new JSONTokener(response);
               json = (JSONObject) tokener.nextValue();
            } catch (Exception e) {
            }

            return json;
         }

         @Override
         protected void onPostExecute(JSONObject json) {
            // mUser is replaced on every attempt, so a failed exchange also discards an earlier
            // successful one.
            mUser = json;
            
            notifyUserLogin();
         }

      }.execute();
   }

   private String getRequestToken() {

      return authURLString;
   }
   
   public String getAccessToken(){
      return  mUser != null ? mUser.optString("access_token") : "";
   }

   public String getUserId() {
      // Reads id from the nested user object of the token reply.
      return  mUser != null ? mUser.optJSONObject("user").optString("id")  : "";
   }

   public String getUserName() {
      return  mUser != null ? mUser.optJSONObject("user").optString("username")  : "";
   }
   
   private void notifyUserLogin(){
     // With no listener, the result is only kept in mUser.
     if(mInstagramLoginListener != null){
        if(mUser == null){
           mInstagramLoginListener.onLoginFailed();
        }else{
           mInstagramLoginListener.onLoginSuccess();
        }
     }
   }
}
