/*
 * Static gateway that turns app actions into Volley requests against a main API host, an ad
 * server, a notification service and an external places search. Each public method first takes a
 * base URL from the environment string resource. Most methods then add the saved auth token
 * through generateConnectionVariableObjectWithHashMap and addMapToUrl, append their own path and
 * query, and wrap the result in a JsonObjectRequestPriority or a multipart request. They hand it
 * to start, startFeed or startPatch, which check connectivity, set a 120-second policy with no
 * retries, and show a no-internet snackbar instead of sending when offline. Feed calls are raised
 * to immediate priority, while startPatch lazily builds its own queue held in static fields.
 * Results reach callers only through the listener pair they pass in.
 */
package com.fennera.tsu.webservice;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.http.AndroidHttpClient;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.fennera.tsu.R;
import com.fennera.tsu.activities.BaseActivity;
import com.fennera.tsu.dao.FeedItem;
import com.fennera.tsu.jaqen.Jaqen;
import com.fennera.tsu.shared.SessionData;
import com.fennera.tsu.shared.Utils;
import com.fennera.tsu.shared.jwt.JWTSigner;
import com.fennera.tsu.webservice.utils.ConnectionCheck;
import com.fennera.tsu.webservice.utils.MultiPartRequest;
import com.fennera.tsu.webservice.utils.MultiPartRequestFiles;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TSUServerRequest {

    /**
     * Main API hosts for environments "0" (production), "1" and "2"; getBaseUrl picks one and
     * appends the /api/v1/ prefix that the API_ paths below are relative to.
     */
    private static final String BASE_URL_STAGING = "https://staging.social.example";
    private static final String BASE_URL_DEV = "https://integration-api.social.example";
    private static final String BASE_URL_PROD = "https://mobile.social.example";

    /**
     * Ad-server hosts, picked by getBaseAdsUrl with the same "0"/"1"/"2" mapping; only
     * requestAdPostId reaches them.
     */
    private static final String BASE_URL_ADS_STAGING = "https://ads-staging.social.example";
    private static final String BASE_URL_ADS_DEV = "https://ads-integration.social.example";
    private static final String BASE_URL_ADS_PROD = "https://ads.social.example";

    /**
     * Notification-service hosts, picked by getBaseNotifsUrl and given an /api/v2/ prefix; the
     * API_NOTIFS_FEED, API_NEW_NOTIFICATION(S) and API_SUMMARY paths are resolved against these
     * instead of the main API.
     */
    private static final String BASE_URL_NOTIFS_STAGING = "https://staging.social.example/notif";
    private static final String BASE_URL_NOTIFS_DEV = "https://integration.social.example/notif";
    private static final String BASE_URL_NOTIFS_PROD = "https://notifications.social.example";

    /**
     * Paths relative to getBaseUrl. Templates that already contain "?" and end in "&" (feed,
     * diary, hashtag) let addMapToUrl append the access token straight after their own query
     * instead of adding a second "?".
     */
    private static final String API_LOGIN = "user/login";
    /**
     * The count of 7 here and 5 on the next line match COUNT_PAGE_FEED and COUNT_PAGE_FEED_FIRST;
     * requestNewsFeed picks the 5-item form for its first page, so the strings and the constants
     * have to be changed together to stay consistent.
     */
    private static final String API_NEWS_FEED = "posts/feed?count=7&";
    private static final String API_NEWS_FEEDFIRST = "posts/feed?count=5&";
    private static final String API_DISCOVER = "posts/discovery";
    private static final String API_CHECK_FEED = "posts/feed/check";
    private static final String API_USER = "user/";
    private static final String API_USER_INFO = "user/info";
    private static final String API_FRIEND = "friends/";
    private static final String API_FOLLOW_ALL = "/relationships/follow_all";
    /**
     * The single '#' is replaced by the user id in requestMyDiaryFeed; 18 equals
     * COUNT_PAGE_DISCOVER.
     */
    private static final String API_DIARY_FEED = "posts/list/#?count=18&";
    private static final String API_SEARCH = "search/";
    private static final String API_SEARCH_USER = "search/users/";
    private static final String API_SEARCH_CONTACT = "search/contacts";
    private static final String API_RESET = "user/reset-password?email=";
    private static final String API_RESEND_CODE = "verification/resend";
    private static final String API_VERIFICATION = "verification";
    /**
     * requestHashTagFeed replaces '#' with the raw hashtag text, which is not URL-encoded.
     */
    private static final String API_HASHTAG = "posts/hashtag?hashtag=#&";
    private static final String API_SOCIAL_NETWORKS = "settings/social";
    private static final String API_POST_COMMENT = "comments/";
    private static final String API_CREATE_POST = "posts/create";
    private static final String API_POST = "posts/";
    private static final String API_POST_SHARE = "posts/share/";
    private static final String API_POST_UNSHARE = "posts/unshare/";
    private static final String API_CONVERSATION = "conversation/";
    private static final String API_CHECK_USERNAME = "user/check-username";
    private static final String API_NOTIFICATION = "settings/notification";
    private static final String API_ACCEPT_BANK = "settings/accept-policy";
    private static final String API_PARSE_URL = "posts/parse-url";
    private static final String API_ACTIVITY_FEED = "activity_feed";
    private static final String API_BLOCK = "blocks";
    private static final String API_REPORT = "reports";
    private static final String API_BANK = "account/bank";
    private static final String API_STATS_AND_ANALYTICS = "account/analytics";
    private static final String API_STATS_CHART = "account/chart/";
    private static final String API_TREE = "account/tree";
    private static final String API_DONATE = "accounts/donate/";
    /**
     * "#id#" is replaced with the numeric user id before the path is appended to the notifications
     * base; the singular and plural templates below take further segments, a notification id plus
     * "/read" or an action name.
     */
    private static final String API_NOTIFS_FEED = "users/#id#/notifications/feed";
    private static final String API_NEW_NOTIFICATION= "users/#id#/notification/";
    private static final String API_NEW_NOTIFICATIONS= "users/#id#/notifications/";
    private static final String API_SUMMARY= "users/#id#/notifications/summary";

    private static final String URL_ADS = "ip=#&user_id=@";
    /**
     * Null until the first requestAdPostId call, which builds it from a string resource; the same
     * instance is reused afterwards.
     */
    private static JWTSigner signer;

    /**
     * Built lazily by startPatch and never reset in this class; start uses QueueSingleton rather
     * than this queue. Package-private, so other classes in the package can read or replace them.
     */
    static String userAgent;
    static HttpStack httpStack;
    static DiskBasedCache cache;
    static RequestQueue queue;

    /**
     * Milliseconds (120 s) given to DefaultRetryPolicy by start and startPatch for all the
     * requests they send, uploads or not; UPLOAD_RETRY of 0 means one attempt with no retries.
     */
    public static final int UPLOAD_TIMEOUT = 120000;
    public static final int UPLOAD_RETRY = 0;
    public static final int COUNT_PAGE_FEED_FIRST = 5;
    public static final int COUNT_PAGE_FEED = 7;
    public static final int COUNT_PAGE_DISCOVER = 18;
    public static final int COUNT_PAGE = 10;

    /**
     * Values for requestAdPostId's format argument, appended directly after "ad_format="; public
     * and non-final, so any class can reassign them.
     */
    public static String adFormatNative = "native";
    public static String adFormat300_250 = "rectangle_300x250";
    public static String adFormat320_50 = "rectangle_320x50";

    /**
     * Maps the environment resource to the main API base. "7" reads a saved override from the
     * "custom_url" preferences under "base_url", defaulting to the production host. "0" gives
     * production, "1" staging, "2" the integration host, and any other value production. Every
     * result ends in "/api/v1/", so "1" yields the staging host followed by "/api/v1/". The
     * resource is re-read on each comparison and each call, so nothing is cached and a changed
     * preference takes effect on the next request.
     */
    public static String getBaseUrl(Context context) {
        if("7".equals(context.getString(R.string.environnement))) {
            return context.getSharedPreferences("custom_url", Context.MODE_PRIVATE)
                    .getString("base_url", BASE_URL_PROD) + "/api/v1/";
        }
        if("0".equals(context.getString(R.string.environnement))) {
            return BASE_URL_PROD + "/api/v1/";
        }
        if("1".equals(context.getString(R.string.environnement))) {
            return BASE_URL_STAGING + "/api/v1/";
        }
        if("2".equals(context.getString(R.string.environnement))) {
            return BASE_URL_DEV + "/api/v1/";
        }
        return BASE_URL_PROD + "/api/v1/";
    }

    /**
     * Same environment mapping as getBaseUrl but for the ad server, ending in
     * "/ad.json?ad_format=" so the caller appends the format directly, e.g. "native" gives
     * "...ad_format=native". In environment "7" the saved key is "base_url_ads", and when it is
     * absent the main production API host is used rather than the production ads host.
     */
    private static String getBaseAdsUrl(Context context) {
        if("7".equals(context.getString(R.string.environnement))) {
            return context.getSharedPreferences("custom_url", Context.MODE_PRIVATE)
                    .getString("base_url_ads", BASE_URL_PROD) + "/ad.json?ad_format=";
        }
        if("0".equals(context.getString(R.string.environnement))) {
            return BASE_URL_ADS_PROD +"/ad.json?ad_format=";
        }
        if("1".equals(context.getString(R.string.environnement))) {
            return BASE_URL_ADS_STAGING +"/ad.json?ad_format=";
        }
        if("2".equals(context.getString(R.string.environnement))) {
            return BASE_URL_ADS_DEV +"/ad.json?ad_format=";
        }
        return BASE_URL_ADS_PROD +"/ad.json?ad_format=";
    }

    /**
     * Same mapping for the notification service with an "/api/v2/" suffix; in environment "7" the
     * saved key is "base_url_notifs", falling back to the main production API host when absent.
     */
    private static String getBaseNotifsUrl(Context context) {
        if("7".equals(context.getString(R.string.environnement))) {
            return context.getSharedPreferences("custom_url", Context.MODE_PRIVATE)
                    .getString("base_url_notifs", BASE_URL_PROD) + "/api/v2/";
        }
        if("0".equals(context.getString(R.string.environnement))) {
            return BASE_URL_NOTIFS_PROD +"/api/v2/";
        }
        if("1".equals(context.getString(R.string.environnement))) {
            return BASE_URL_NOTIFS_STAGING +"/api/v2/";
        }
        if("2".equals(context.getString(R.string.environnement))) {
            return BASE_URL_NOTIFS_DEV +"/api/v2/";
        }
        return BASE_URL_NOTIFS_PROD +"/api/v2/";
    }

    /**
     * Authenticated GET of the analytics endpoint; addMapToUrl turns the path into
     * "account/analytics?access_token=TOKEN&".
     */
    public static void requestStatsAndAnalytics(Context context, Response.Listener<JSONObject> listener,
                                                Response.ErrorListener errorListener) {
        // Each request method builds a fresh token map, so extra keys put in by one call never
        // leak into another.
        HashMap<String, String> map = generateConnectionVariableObjectWithHashMap(context);
        String url = addMapToUrl(getBaseUrl(context) + API_STATS_AND_ANALYTICS, map);
        // JsonObjectRequestPriority is returned where JsonObjectRequest is declared elsewhere in
        // this class, so it is a JsonObjectRequest subclass and works with any Volley queue.
        JsonObjectRequestPriority request = new JsonObjectRequestPriority(url, listener, errorListener);
        start(context, request);
    }

    /**
     * param is appended to the chart path unencoded, so it has to be a valid path segment already;
     * "week" gives "account/chart/week?access_token=TOKEN&".
     */
    public static void requestStatsGraphs(Context context, String param,
                                          Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        HashMap<String, String> map = generateConnectionVariableObjectWithHashMap(context);
        String url = addMapToUrl(getBaseUrl(context) + API_STATS_CHART + param, map);
        JsonObjectRequestPriority request = new JsonObjectRequestPriority(url, listener, errorListener);
        start(context, request);
    }

    /**
     * Authenticated GET of the bank-account data, built the same way as requestStatsAndAnalytics.
     */
    public static void requestBankData(Context context, Response.Listener<JSONObject> listener,
                                       Response.ErrorListener errorListener) {
        HashMap<String, String> map = generateConnectionVariableObjectWithHashMap(context);
        String url = addMapToUrl(getBaseUrl(context) + API_BANK, map);
        JsonObjectRequestPriority request = new JsonObjectRequestPriority(url, listener, errorListener);
        start(context, request);
    }

    /**
     * The username joins access_token in the same map, so both become query values in HashMap
     * iteration order, and the page number is appended after them.
     */
    public static void requestTreeData(String username, Context context, int page,
                                       Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        HashMap<String, String> map = generateConnectionVariableObjectWithHashMap(context);
        map.put("username", username);
        String url = addMapToUrl(getBaseUrl(context) + API_TREE, map) + "&page=" + page;
        JsonObjectRequestPriority request = new JsonObjectRequestPriority(url, listener, errorListener);
        start(context, request);
    }

    /**
     * Numeric-id variant of the call above; the id is turned into text by concatenation, so 42 is
     * sent as user_id=42.
     */
    public static void requestTreeData(long user_id, Context context, int page,
                                       Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        HashMap<String, String> map = generateConnectionVariableObjectWithHashMap(context);
        map.put("user_id", "" + user_id);
        String url = addMapToUrl(getBaseUrl(context) + API_TREE, map) + "&page=" + page;
        JsonObjectRequestPriority request = new JsonObjectRequestPriority(url, listener, errorListener);
        start(context, request);
    }

    /**
     * The keyword is URL-encoded as UTF-8, so spaces become '+' and reserved characters are
     * escaped. Both search calls share the tag "requestSearch", so cancelling by that
     * tag hits either one.
     */
    public static void requestSearch(String searchKeyWord, Context context, Response.Listener<JSONObject> listener,
                                     Response.ErrorListener errorListener) {
        String searchurl = getBaseUrl(context) + API_SEARCH;
        searchurl = searchurl.concat(encodeValue(searchKeyWord));

        HashMap<String, String> map = generateConnectionVariableObjectWithHashMap(context);
        String url = addMapToUrl(searchurl, map);
        url = url + "&limit=20";

        JsonObjectRequestPriority request = new JsonObjectRequestPriority(url, listener, errorListener);
        request.setTag("requestSearch");
        start(context, request);
    }

    /**
     * Returns the request so the caller can cancel it, and shares the "requestSearch" tag with
     * requestSearch. Only spaces are changed, to '+', and every other character goes into the path
     * as typed, so "ann lee" becomes "search/users/ann+lee".
     */
    public static JsonObjectRequest requestSearchUser(String searchKeyWord, Context context, Response.Listener<JSONObject> listener,
                                                      Response.ErrorListener errorListener) {
        String searchurl = getBaseUrl(context) + API_SEARCH_USER;
        searchurl = searchurl.concat(searchKeyWord.replaceAll(" ", "+"));

        HashMap<String, String> map = generateConnectionVariableObjectWithHashMap(context);
        String url = addMapToUrl(searchurl, map);
        url = url + "&limit=20";

        JsonObjectRequestPriority request = new JsonObjectRequestPriority(url, listener, errorListener);
        request.setTag("requestSearch");
        start(context, request);
        return request;
    }

    /**
     * GET of the notification feed for user id from the notification service. A non-null cursor is
     * appended right after addMapToUrl's trailing '&', so id 42 and cursor "abc" give
     * ".../users/42/notifications/feed?access_token=TOKEN&cursor=abc"; a null cursor sends no
     * cursor parameter at all.
     */
    public static void requestNotifs(Context context, long id, String cursor, Response.Listener<JSONObject> listener,
                                     Response.ErrorListener errorListener) {
        String notifsurl = getBaseNotifsUrl(context) + API_NOTIFS_FEED.replace("#id#", id + "");
        HashMap<String, String> map = generateConnectionVariableObjectWithHashMap(context);
        String url = addMapToUrl(notifsurl, map);
        if (cursor != null) {
            url = url + "cursor=" + cursor;
        }
        JsonObjectRequestPriority request = new JsonObjectRequestPriority(url, listener, errorListener);
        start(context, request);
    }

    /**
     * The summary template gets "?limit=3&" before addMapToUrl runs, so the token is appended
     * after it instead of a new "?" being added.
     */
    public static void requestNotifSummary(Context context, long id, Response.Listener<JSONObject> listener,
                                           Response.ErrorListener errorListener) {
        String notifsurl = getBaseNotifsUrl(context) + API_SUMMARY.replace("#id#", id + "") + "?limit=3&";
        HashMap<String, String> map = generateConnectionVariableObjectWithHashMap(context);
        String url = addMapToUrl(notifsurl, map);
        JsonObjectRequestPriority request = new JsonObjectRequestPriority(url, listener, errorListener);
        start(context, request);
    }

    /**
     * POSTs the caller's JSON body to the contact-search endpoint, with the token in the query
     * string.
     */
    public static void requestUpdateContactList(Context context, JSONObject params, Response.Listener<JSONObject> listener,
                                                Response.ErrorListener errorListener) {
        String notifsurl = getBaseUrl(context) + API_SEARCH_CONTACT;
        HashMap<String, String> map = generateConnectionVariableObjectWithHashMap(context);
        String url = addMapToUrl(notifsurl, map);
        JsonObjectRequestPriority request = new JsonObjectRequestPriority(Request.Method.POST, url, params, listener, errorListener);
        start(context, request);
    }

    /**
     * PUT with action appended to the ".../notifications/" path and a body of {"until": current
     * time in seconds}, the millisecond clock divided by 1000 with integer division, so 1,234,567
     * ms becomes 1234. A JSONException from put is only printed, and the request is still sent
     * with whatever body was built.
     */
    public static void requesttNotifsSeen(Context context, String action, long id, Response.Listener<JSONObject> listener,
                                          Response.ErrorListener errorListener) {
        String notifsurl = getBaseNotifsUrl(context) + API_NEW_NOTIFICATIONS.replace("#id#", id + "") + action;
        HashMap<String, String> map = generateConnectionVariableObjectWithHashMap(context);
        String url = addMapToUrl(notifsurl, map);
        JSONObject params = new JSONObject();
        try {
            params.put("until", (System.currentTimeMillis() / 1000));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequestPriority request = new JsonObjectRequestPriority(Request.Method.PUT, url, params, listener, errorListener);
        start(context, request);
    }

    /**
     * PUT with no body to ".../users/{userId}/notification/{notifId}/read", so userId 7 and
     * notifId 99 give "users/7/notification/99/read?access_token=TOKEN&".
     */
    public static void requesttNotifsRead(Context context, long userId, long notifId, Response.Listener<JSONObject> listener,
                                          Response.ErrorListener errorListener) {
        String notifsurl = getBaseNotifsUrl(context) + API_NEW_NOTIFICATION.replace("#id#", userId + "") + notifId + "/read";
        HashMap<String, String> map = generateConnectionVariableObjectWithHashMap(context);
        String url = addMapToUrl(notifsurl, map);
        JsonObjectRequestPriority request = new JsonObjectRequestPriority(Request.Method.PUT, url, listener, errorListener);
        start(context, request);
    }

    /**
     * The query is prefilled with "type=monetization&" and the token follows it. Sent as PATCH
     * through startPatch, so the "requestAcceptBank" tag applies to the queue startPatch builds,
     * not to QueueSingleton's.
     */
    public static void requestAcceptBank(Context context, Response.Listener<JSONObject> listener,
                                         Response.ErrorListener errorListener) {
        String notifsurl = getBaseUrl(context) + API_ACCEPT_BANK + "?type=monetization&";
        HashMap<String, String> map = generateConnectionVariableObjectWithHashMap(context);
        String url = addMapToUrl(notifsurl, map);
        JsonObjectRequestPriority request = new JsonObjectRequestPriority(Request.Method.PATCH, url, listener, errorListener);
        request.setTag("requestAcceptBank");
        startPatch(context, request);
    }

    /**
     * Sends the caller's body as PUT, yet through startPatch like the PATCH calls; its "verify"
     * tag lives on the queue startPatch owns.
     */
    public static void requestVerify(Context context, JSONObject params, Response.Listener<JSONObject> listener,
                                     Response.ErrorListener errorListener) {
        String notifsurl = getBaseUrl(context) + API_VERIFICATION;
        HashMap<String, String> map = generateConnectionVariableObjectWithHashMap(context);
        String url = addMapToUrl(notifsurl, map);
        JsonObjectRequestPriority request = new JsonObjectRequestPriority(Request.Method.PUT, url, params, listener, errorListener);
        request.setTag("verify");
        startPatch(context, request);
    }

    /**
     * POST of the caller's body, also routed through startPatch and its separate queue, tagged
     * "resend".
     */
    public static void requestResendCode(Context context, JSONObject params, Response.Listener<JSONObject> listener,
                                         Response.ErrorListener errorListener) {
        String notifsurl = getBaseUrl(context) + API_RESEND_CODE;
        HashMap<String, String> map = generateConnectionVariableObjectWithHashMap(context);
        String url = addMapToUrl(notifsurl, map);
        JsonObjectRequestPriority request = new JsonObjectRequestPriority(Request.Method.POST, url, params, listener, errorListener);
        request.setTag("resend");
        startPatch(context, request);
    }

    /**
     * PATCH to "posts/{postId}/privacy" with privacy appended after the token, so post 10 and
     * privacy 2 give "posts/10/privacy?access_token=TOKEN&privacy=2".
     */
    public static void requestChangePrivacy(Context context, long postId, int privacy, Response.Listener<JSONObject> listener,
                                            Response.ErrorListener errorListener) {
        String notifsurl = getBaseUrl(context) + API_POST + postId + "/privacy";
        HashMap<String, String> map = generateConnectionVariableObjectWithHashMap(context);
        String url = addMapToUrl(notifsurl, map) + "privacy=" + privacy;
        JsonObjectRequestPriority request = new JsonObjectRequestPriority(Request.Method.PATCH, url, listener, errorListener);
        startPatch(context, request);
    }

    /**
     * Sign-out is a plain GET with the token in the query.
     */
    public static void requestLogout(Context context, Response.Listener<JSONObject> listener,
                                     Response.ErrorListener errorListener) {
        HashMap<String, String> map = generateConnectionVariableObjectWithHashMap(context);
        String url = addMapToUrl(getBaseUrl(context) + "user/signout", map);
        JsonObjectRequestPriority request = new JsonObjectRequestPriority(url, listener, errorListener);
        start(context, request);
    }

    /**
     * POSTs the caller's JSON body and adds no access_token, because the map helper is not called
     * here.
     */
    public static void requestLogin(Context context, JSONObject params, Response.Listener<JSONObject> listener,
                                    Response.ErrorListener errorListener) {
        String url = getBaseUrl(context) + API_LOGIN;
        JsonObjectRequestPriority request = new JsonObjectRequestPriority(Request.Method.POST, url, params, listener, errorListener);
        start(context, request);
    }

    /**
     * Sends username when it is non-null, otherwise user_id; only one of the two keys is added.
     * The Long is concatenated to text, so a null userId with a null username is sent as
     * "user_id=null".
     */
    public static void requestUserDetails(final Context context, String username, Long userId, Response.Listener<JSONObject> listener,
                                          Response.ErrorListener errorListener) {
        HashMap<String, String> map = generateConnectionVariableObjectWithHashMap(context);
        if(null != username) {
            map.put("username", username);
        } else {
            map.put("user_id", "" + userId);
        }
        String url = addMapToUrl(getBaseUrl(context) + API_USER_INFO, map);
        JsonObjectRequestPriority request = new JsonObjectRequestPriority(url, listener, errorListener);
        start(context, request);
    }

    /**
     * urlSuffix is appended to the base unchanged and no token is added, so the suffix has to
     * carry the whole path and any query the endpoint needs.
     */
    public static void requestlikeorunlike(Context context, String urlSuffix, Response.Listener<JSONObject> listener,
                                           Response.ErrorListener errorListener) {
        String url = getBaseUrl(context) + urlSuffix;
        JsonObjectRequestPriority request = new JsonObjectRequestPriority(url, listener, errorListener);
        start(context, request);
    }

    /**
     * Posts the given fields as a multipart form; the two null arguments sit in the slots that
     * postFeed fills with its picture and GIF files.
     */
    public static void requestSettingsGeneral(Context context, Response.Listener<JSONObject> listener,
                                              Response.ErrorListener errorListener, HashMap<String, String> params) {
        HashMap<String, String> map = generateConnectionVariableObjectWithHashMap(context);
        String urlBase = getBaseUrl(context) + "settings/general";
        String url = addMapToUrl(urlBase, map);
        MultiPartRequest request = new MultiPartRequest(url, errorListener, listener, null, null, params);
        start(context, request);
    }

    /**
     * Multipart form carrying params plus up to two files, sent under the field names
     * "user[profile_picture]" and "user[cover_picture]".
     */
    public static void requestSettingsInfo(Context context, Map<String, String> params, File fileProfile, File fileCover,
                                           Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        HashMap<String, String> map = generateConnectionVariableObjectWithHashMap(context);
        String urlBase = getBaseUrl(context) + "settings/info";
        String url = addMapToUrl(urlBase, map);
        MultiPartRequestFiles request = new MultiPartRequestFiles(url, errorListener, listener,
                fileProfile, fileCover, "user[profile_picture]", "user[cover_picture]", params);
        start(context, request);
    }

    /**
     * Authenticated GET of the notification settings; requestSettingsPrivacy below builds its URL
     * the same way with "settings/privacy".
     */
    public static void requestSettingsNotification(Context context, Response.Listener<JSONObject> listener,
                                                   Response.ErrorListener errorListener) {
        HashMap<String, String> map = generateConnectionVariableObjectWithHashMap(context);
        String urlBase = getBaseUrl(context) + "settings/notification";
        String url = addMapToUrl(urlBase, map);
        JsonObjectRequestPriority request = new JsonObjectRequestPriority(url, null, listener, errorListener);
        start(context, request);
    }

    public static void requestSettingsPrivacy(Context context, Response.Listener<JSONObject> listener,
                                              Response.ErrorListener errorListener) {
        HashMap<String, String> map = generateConnectionVariableObjectWithHashMap(context);
        String urlBase = getBaseUrl(context) + "settings/privacy";
        String url = addMapToUrl(urlBase, map);
        JsonObjectRequestPriority request = new JsonObjectRequestPriority(url, null, listener, errorListener);
        start(context, request);
    }

    /**
     * The path already ends in "with_info=true&", so the token follows it and no "?" is added.
     */
    public static void requestAboutUser(long userId, Context context, Response.Listener<JSONObject> listener,
                                        Response.ErrorListener errorListener) {
        HashMap<String, String> map = generateConnectionVariableObjectWithHashMap(context);
        String urlBase = getBaseUrl(context) + "user/" + userId + "/life-events?with_info=true&";
        String url = addMapToUrl(urlBase, map);
        JsonObjectRequestPriority request = new JsonObjectRequestPriority(url, null, listener, errorListener);
        start(context, request);
    }

    /**
     * page is appended right after the trailing '&', so user 5 and page 2 give
     * "user/5/friends?access_token=TOKEN&page=2". requestFollowers and requestFollowings below
     * differ only in the last path segment.
     */
    public static void requestFriendList(long userId, Context context, int page, Response.Listener<JSONObject> listener,
                                         Response.ErrorListener errorListener) {
        HashMap<String, String> map = generateConnectionVariableObjectWithHashMap(context);
        String urlBase = getBaseUrl(context) + "user/" + userId + "/friends";
        String url = addMapToUrl(urlBase, map) + "page=" + page;
        JsonObjectRequestPriority request = new JsonObjectRequestPriority(url, null, listener, errorListener);
        start(context, request);
    }

    public static void requestFollowers(long userId, Context context, int page, Response.Listener<JSONObject> listener,
                                        Response.ErrorListener errorListener) {
        HashMap<String, String> map = generateConnectionVariableObjectWithHashMap(context);
        String urlBase = getBaseUrl(context) + "user/" + userId + "/followers";
        String url = addMapToUrl(urlBase, map) + "page=" + page;
        JsonObjectRequestPriority request = new JsonObjectRequestPriority(url, null, listener, errorListener);
        start(context, request);
    }

    public static void requestFollowings(long userId, Context context, int page, Response.Listener<JSONObject> listener,
                                         Response.ErrorListener errorListener) {
        HashMap<String, String> map = generateConnectionVariableObjectWithHashMap(context);
        String urlBase = getBaseUrl(context) + "user/" + userId + "/followings";
        String url = addMapToUrl(urlBase, map) + "page=" + page;
        JsonObjectRequestPriority request = new JsonObjectRequestPriority(url, null, listener, errorListener);
        start(context, request);
    }

    /**
     * Fixed limits of 80 followings, 80 friends and 50 per page go with every call; only page
     * varies.
     */
    public static void requestSuggestedUsers(long userId, Context context, int page, Response.Listener<JSONObject> listener,
                                             Response.ErrorListener errorListener) {
        HashMap<String, String> map = generateConnectionVariableObjectWithHashMap(context);
        String urlBase = getBaseUrl(context) + "user/" + userId + "/discover";
        String url = addMapToUrl(urlBase, map) + "followings_limit=80&friends_limit=80&per_page=50&page=" + page;
        JsonObjectRequestPriority request = new JsonObjectRequestPriority(url, null, listener, errorListener);
        start(context, request);
    }

    /**
     * post_id is written into the path string before addMapToUrl, which then appends the token
     * after the existing '&'.
     */
    public static void requestLikeList(long postId, Context context, Response.Listener<JSONObject> listener,
                                       Response.ErrorListener errorListener) {
        HashMap<String, String> map = generateConnectionVariableObjectWithHashMap(context);
        String urlBase = getBaseUrl(context) + "posts/like-list?post_id=" + postId + "&";
        String url = addMapToUrl(urlBase, map);
        JsonObjectRequestPriority request = new JsonObjectRequestPriority(url, null, listener, errorListener);
        start(context, request);
    }

    /**
     * Photo pages are requested 9 at a time.
     */
    public static void requestPhotos(long userId, Context context, int page, Response.Listener<JSONObject> listener,
                                     Response.ErrorListener errorListener) {
        HashMap<String, String> map = generateConnectionVariableObjectWithHashMap(context);
        String urlBase = getBaseUrl(context) + "user/" + userId + "/photos";
        String url = addMapToUrl(urlBase, map) + "count=9&page=" + page;
        JsonObjectRequestPriority request = new JsonObjectRequestPriority(url, null, listener, errorListener);
        start(context, request);
    }

    /**
     * Builds "friends/{type}/{id}", with type supplied by the caller as the action segment; the
     * String overload below builds the identical URL from a text id.
     */
    public static void requestFriend(long friendId, Context context, String type,
                                     Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        HashMap<String, String> map = generateConnectionVariableObjectWithHashMap(context);
        String urlBase = getBaseUrl(context) + "friends/" + type + "/" + friendId;
        String url = addMapToUrl(urlBase, map);
        JsonObjectRequestPriority request = new JsonObjectRequestPriority(url, null, listener, errorListener);
        start(context, request);
    }

    public static void requestFriend(String friendId, Context context, String type,
                                     Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        HashMap<String, String> map = generateConnectionVariableObjectWithHashMap(context);
        String urlBase = getBaseUrl(context) + "friends/" + type + "/" + friendId;
        String url = addMapToUrl(urlBase, map);
        JsonObjectRequestPriority request = new JsonObjectRequestPriority(url, null, listener, errorListener);
        start(context, request);
    }

    /**
     * The path is "friends//{id}/{action}", with the action after the id, the reverse of
     * requestFriend's order. The String overload further down builds the same URL from a text id.
     */
    public static void requestFollowOrUnfollow(long friendId, Context context, String followOrUnfollow,
                                     Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        HashMap<String, String> map = generateConnectionVariableObjectWithHashMap(context);
        String urlBase = getBaseUrl(context) + "friends//" + friendId + "/" + followOrUnfollow;
        String url = addMapToUrl(urlBase, map);
        JsonObjectRequestPriority request = new JsonObjectRequestPriority(url, null, listener, errorListener);
        start(context, request);
    }

    /**
     * POSTs the caller's JSON body to the follow-all endpoint with the token in the query.
     */
    public static void requestFollowAll(Context context, JSONObject params, Response.Listener<JSONObject> listener,
                                             Response.ErrorListener errorListener) {
        HashMap<String, String> map = generateConnectionVariableObjectWithHashMap(context);
        String urlBase = getBaseUrl(context) + API_FOLLOW_ALL;
        String url = addMapToUrl(urlBase, map);
        JsonObjectRequestPriority request = new JsonObjectRequestPriority(Request.Method.POST, url, params, listener, errorListener);
        start(context, request);
    }

    public static void requestFollowOrUnfollow(String friendId, Context context, String followOrUnfollow,
                                               Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        HashMap<String, String> map = generateConnectionVariableObjectWithHashMap(context);
        String urlBase = getBaseUrl(context) + "friends//" + friendId + "/" + followOrUnfollow;
        String url = addMapToUrl(urlBase, map);
        JsonObjectRequestPriority request = new JsonObjectRequestPriority(url, null, listener, errorListener);
        start(context, request);
    }

    /**
     * DELETE of "friends/{id}"; the Long overload below builds the same URL from a boxed id.
     */
    public static void requestDeleteFriend(Context context, String friendId, Response.Listener<JSONObject> listener,
                                           Response.ErrorListener errorListener) {
        HashMap<String, String> map = generateConnectionVariableObjectWithHashMap(context);
        String url = addMapToUrl(getBaseUrl(context) + API_FRIEND + friendId, map);
        JsonObjectRequestPriority request = new JsonObjectRequestPriority(Request.Method.DELETE, url, listener, errorListener);
        start(context, request);
    }

    public static void requestDeleteFriend(Context context, Long friendId, Response.Listener<JSONObject> listener,
                                           Response.ErrorListener errorListener) {
        HashMap<String, String> map = generateConnectionVariableObjectWithHashMap(context);
        String url = addMapToUrl(getBaseUrl(context) + API_FRIEND + friendId, map);
        JsonObjectRequestPriority request = new JsonObjectRequestPriority(Request.Method.DELETE, url, listener, errorListener);
        start(context, request);
    }

    /**
     * DELETE of whatever path urlSuffix names, with the token appended by addMapToUrl.
     */
    public static void requestDeleteComment(Context context, String urlSuffix, Response.Listener<JSONObject> listener,
                                            Response.ErrorListener errorListener) {
        HashMap<String, String> map = generateConnectionVariableObjectWithHashMap(context);
        String url = addMapToUrl(getBaseUrl(context) + urlSuffix, map);
        JsonObjectRequestPriority request = new JsonObjectRequestPriority(Request.Method.DELETE, url, listener, errorListener);
        start(context, request);
    }

    /**
     * urlSuffix follows the token's trailing '&', so it has to start directly with a parameter
     * name and needs no separator.
     */
    public static void requestCommentsList(Context context, String id, String urlSuffix, Response.Listener<JSONObject> listener,
                                           Response.ErrorListener errorListener) {
        HashMap<String, String> map = generateConnectionVariableObjectWithHashMap(context);
        String url = addMapToUrl(getBaseUrl(context) + API_POST_COMMENT + id, map) + urlSuffix;
        JsonObjectRequestPriority request = new JsonObjectRequestPriority(Request.Method.GET, url, listener, errorListener);
        start(context, request);
    }

    /**
     * Same construction as requestCommentsList under "comments/reply/{id}".
     */
    public static void requestReplyList(Context context, String id, String suffix, Response.Listener<JSONObject> listener,
                                        Response.ErrorListener errorListener) {
        HashMap<String, String> map = generateConnectionVariableObjectWithHashMap(context);
        String url = addMapToUrl(getBaseUrl(context) + API_POST_COMMENT + "reply/" + id, map) + suffix;
        JsonObjectRequestPriority request = new JsonObjectRequestPriority(Request.Method.GET, url, listener, errorListener);
        start(context, request);
    }

    /**
     * GET of the discovery feed. Each key of next_page becomes a "page_key[key]" parameter with
     * percent-encoded brackets. Values whose string form is "null" are sent empty, "true" or
     * "false" as booleans, and anything else through optLong, so a non-numeric string becomes 0
     * and "1.5" becomes 1. For example {"offset": 36, "seen": false} adds
     * "page_key%5Boffset%5D=36" and "page_key%5Bseen%5D=false". A null next_page sends only the
     * token, and key order follows JSONObject iteration.
     */
    public static void requestDiscoverFeed(Context context, JSONObject next_page, Response.Listener<JSONObject> listener,
                                           Response.ErrorListener errorListener) {
        HashMap<String, String> map = generateConnectionVariableObjectWithHashMap(context);
        String url = addMapToUrl(getBaseUrl(context) + API_DISCOVER, map);

        if (next_page != null && next_page instanceof JSONObject) {
            for (Iterator<String> keys = next_page.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if ("null".equals(next_page.optString(key))) {
                    url += "&page_key%5B" + key + "%5D=";
                } else if ("true".equals(next_page.optString(key)) || "false".equals(next_page.optString(key))) {
                    url += "&page_key%5B" + key + "%5D=" + next_page.optBoolean(key);
                } else {
                    url += "&page_key%5B" + key + "%5D=" + next_page.optLong(key);
                }
            }
        }

        JsonObjectRequestPriority request = new JsonObjectRequestPriority(url, null, listener, errorListener);
        // startFeed raises the request to immediate priority before it is queued.
        startFeed(context, request);
    }

    /**
     * Uses the 5-item first-page path when urlSuffix is null, empty or "0", and the 7-item path
     * otherwise; in both cases the suffix follows the token.
     */
    public static void requestNewsFeed(Context context, String urlSuffix, Response.Listener<JSONObject> listener,
                                       Response.ErrorListener errorListener) {
        HashMap<String, String> map = generateConnectionVariableObjectWithHashMap(context);
        String url = addMapToUrl(getBaseUrl(context) + API_NEWS_FEED, map) + urlSuffix;
        // The 7-item URL built just above is discarded on this branch and rebuilt from the
        // first-page template.
        if (urlSuffix == null || urlSuffix.equals("") || urlSuffix.equals("0")) {
            url = addMapToUrl(getBaseUrl(context) + API_NEWS_FEEDFIRST, map) + urlSuffix;
        }
        JsonObjectRequestPriority request = new JsonObjectRequestPriority(url, null, listener, errorListener);
        startFeed(context, request);
    }

    /**
     * Sends the caller's suffix to the feed-check endpoint at immediate priority, like the other
     * feed calls.
     */
    public static void checkNewsFeed(Context context, String urlSuffix, Response.Listener<JSONObject> listener,
                                     Response.ErrorListener errorListener) {
        HashMap<String, String> map = generateConnectionVariableObjectWithHashMap(context);
        String url = addMapToUrl(getBaseUrl(context) + API_CHECK_FEED, map) + urlSuffix;
        JsonObjectRequestPriority request = new JsonObjectRequestPriority(url, null, listener, errorListener);
        startFeed(context, request);
    }

    public static void requestMyDiaryFeed(Context context, String id, String urlSuffix, Response.Listener<JSONObject> listener,
                                          Response.ErrorListener errorListener) {
        HashMap<String, String> map = generateConnectionVariableObjectWithHashMap(context);
        // id "55" gives "posts/list/55?count=18&access_token=TOKEN&" followed by urlSuffix.
        String url = addMapToUrl(getBaseUrl(context) + API_DIARY_FEED.replace("#", id), map) + urlSuffix;
        JsonObjectRequestPriority request = new JsonObjectRequestPriority(url, null, listener, errorListener);
        startFeed(context, request);
    }

    public static void requestHashTagFeed(Context context, String hashtag, String urlSuffix,
                                          Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        HashMap<String, String> map = generateConnectionVariableObjectWithHashMap(context);
        // String.replace treats the hashtag literally, so "fun" gives
        // "posts/hashtag?hashtag=fun&access_token=TOKEN&" followed by urlSuffix.
        String url = addMapToUrl(getBaseUrl(context) + API_HASHTAG.replace("#", hashtag), map) + urlSuffix;
        JsonObjectRequestPriority request = new JsonObjectRequestPriority(url, null, listener, errorListener);
        startFeed(context, request);
    }

    /**
     * Requests the status of every provider at once with "provider=all".
     */
    public static void requestSocialNetworkStatus(Context context, Response.Listener<JSONObject> listener,
                                                  Response.ErrorListener errorListener) {
        HashMap<String, String> map = generateConnectionVariableObjectWithHashMap(context);
        String url = addMapToUrl(getBaseUrl(context) + API_SOCIAL_NETWORKS, map) + "provider=all";
        JsonRequest<JSONObject> request = new JsonObjectRequestPriority(url, null, listener, errorListener);
        start(context, request);
    }

    /**
     * DELETE with the provider name appended unencoded after the token.
     */
    public static void requestDisconnectSocialNetwork(Context context, String provider, Response.Listener<JSONObject> listener,
                                                      Response.ErrorListener errorListener) {
        HashMap<String, String> map = generateConnectionVariableObjectWithHashMap(context);
        String url = addMapToUrl(getBaseUrl(context) + API_SOCIAL_NETWORKS, map) + "provider=" + provider;
        JsonRequest<JSONObject> request = new JsonObjectRequestPriority(Request.Method.DELETE, url, listener, errorListener);
        start(context, request);
    }

    /**
     * Multipart form sent to the same social-settings path that requestSocialNetworkStatus reads.
     */
    public static void requestConnectSocialNetwork(Context context, Map<String, String> params,
                                                   Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        HashMap<String, String> map = generateConnectionVariableObjectWithHashMap(context);
        String url = addMapToUrl(getBaseUrl(context) + API_SOCIAL_NETWORKS, map);
        MultiPartRequest request = new MultiPartRequest(url, errorListener, listener, null, null, params);
        start(context, request);
    }

    /**
     * POSTs a comment body to "comments/{postId}" with no token in the URL.
     */
    public static void postComment(Context context, FeedItem item, JSONObject params, Response.Listener<JSONObject> listener,
                                   Response.ErrorListener errorListener) {
        String url = getBaseUrl(context) + API_POST_COMMENT + item.getId();
        // For an item whose ad id is above 0, the ad id is written into the caller's params as
        // "aid" before sending, so the JSONObject the caller passed is modified.
        if (item != null && item.getAd_id() > 0){
            try {
                params.put("aid", item.getAd_id());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        JsonRequest<JSONObject> request = new JsonObjectRequestPriority(Request.Method.POST, url, params, listener, errorListener);
        start(context, request);
    }

    /**
     * Creates a post as a multipart form with the optional picture and GIF files; the URL carries
     * no access_token.
     */
    public static void postFeed(Context context, Map<String, String> params, File filePicture, File fileGif,
                                Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        String url = getBaseUrl(context) + API_CREATE_POST;
        MultiPartRequest request = new MultiPartRequest(url, errorListener, listener, filePicture, fileGif, params);
        start(context, request);
    }

    /**
     * DELETE of "posts/{id}" with the token in the query.
     */
    public static void requestDeletePost(Context context, long id, Response.Listener<JSONObject> listener,
                                         Response.ErrorListener errorListener) {
        HashMap<String, String> map = generateConnectionVariableObjectWithHashMap(context);
        String url = addMapToUrl(getBaseUrl(context) + API_POST + id, map);
        JsonObjectRequestPriority request = new JsonObjectRequestPriority(Request.Method.DELETE, url, listener, errorListener);
        start(context, request);
    }

    public static void requestSharePost(Context context, FeedItem item, Response.Listener<JSONObject> listener,
                                        Response.ErrorListener errorListener) {
        HashMap<String, String> map = generateConnectionVariableObjectWithHashMap(context);
        String url = addMapToUrl(getBaseUrl(context) + API_POST_SHARE + item.getId(), map);
        // "&aid=" is added only for ad-linked items not yet shared; an already-shared item, or one
        // with ad id 0, sends none.
        if (item.getAd_id() > 0 && !item.getHas_shared()){
            url += "&aid=" + item.getAd_id();
        }
        JsonObjectRequestPriority request = new JsonObjectRequestPriority(Request.Method.GET, url, listener, errorListener);
        start(context, request);
    }

    /**
     * GET to "posts/unshare/{id}".
     */
    public static void requestUnSharePost(Context context, long id, Response.Listener<JSONObject> listener,
                                          Response.ErrorListener errorListener) {
        HashMap<String, String> map = generateConnectionVariableObjectWithHashMap(context);
        String url = addMapToUrl(getBaseUrl(context) + API_POST_UNSHARE + id, map);
        JsonObjectRequestPriority request = new JsonObjectRequestPriority(Request.Method.GET, url, listener, errorListener);
        start(context, request);
    }

    /**
     * Returns the request so the caller can cancel it; "&with_info=true" is appended after the
     * token.
     */
    public static JsonObjectRequest requestPost(Context context, long id, Response.Listener<JSONObject> listener,
                                                Response.ErrorListener errorListener) {
        HashMap<String, String> map = generateConnectionVariableObjectWithHashMap(context);
        String url = addMapToUrl(getBaseUrl(context) + API_POST + "post/" + id, map) + "&with_info=true";
        JsonObjectRequestPriority request = new JsonObjectRequestPriority(Request.Method.GET, url, listener, errorListener);
        start(context, request);
        return request;
    }

    /**
     * Same ad-id handling as postComment, writing "aid" into params when the item's ad id is
     * positive; urlSuffix is the path after "comments/reply/", and no token is added.
     */
    public static void postReply(Context context, FeedItem item, String urlSuffix, JSONObject params,
                                 Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        String url = getBaseUrl(context) + API_POST_COMMENT + "reply/" + urlSuffix;
        if (item.getAd_id() > 0){
            try {
                params.put("aid", item.getAd_id());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        JsonObjectRequestPriority request = new JsonObjectRequestPriority(Request.Method.POST, url, params, listener, errorListener);
        start(context, request);
    }

    /**
     * Sends amount, password and charity_user_id, all as strings, in a JSON POST body. The catch
     * is empty, so if building the body throws, no request is started and neither listener is
     * called.
     */
    public static void postDonate(Context context, String charity_user_id, String amount, String password,
                                 Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        try {
            HashMap<String, String> map = generateConnectionVariableObjectWithHashMap(context);
            String url = addMapToUrl(getBaseUrl(context) + API_DONATE, map);

            JSONObject paramsObject;
            paramsObject = new JSONObject();
            paramsObject.put("amount", amount);
            paramsObject.put("password", password);
            paramsObject.put("charity_user_id", charity_user_id);

            JsonObjectRequestPriority request = new JsonObjectRequestPriority(Request.Method.POST, url, paramsObject, listener, errorListener);
            start(context, request);
        } catch (JSONException e) {
        }
    }

    /**
     * The username goes into the query unencoded, next to the token.
     */
    public static void checkUserName(Context context, String username, Response.Listener<JSONObject> listener,
                                     Response.ErrorListener errorListener) {
        HashMap<String, String> map = generateConnectionVariableObjectWithHashMap(context);
        map.put("username", username);
        String url = addMapToUrl(getBaseUrl(context) + API_CHECK_USERNAME, map);
        JsonObjectRequestPriority request = new JsonObjectRequestPriority(url, null, listener, errorListener);
        start(context, request);
    }

    /**
     * The email is URL-encoded and appended as the only query value, and no access_token is added.
     */
    public static void resetPassword(Context context, String email, Response.Listener<JSONObject> listener,
                                     Response.ErrorListener errorListener) {
        String url = getBaseUrl(context) + API_RESET + encodeValue(email);
        JsonObjectRequestPriority request = new JsonObjectRequestPriority(url, listener, errorListener);
        start(context, request);
    }

    public static void requestDeleteConversation(Context context, String friendId, Response.Listener<JSONObject> listener,
                                                 Response.ErrorListener errorListener) {
        HashMap<String, String> map = generateConnectionVariableObjectWithHashMap(context);
        String url = addMapToUrl(getBaseUrl(context) + API_CONVERSATION + friendId, map);
        JsonObjectRequestPriority request = new JsonObjectRequestPriority(Request.Method.DELETE, url, listener, errorListener);
        start(context, request);
    }

    /**
     * Requests an ad of the given format. It builds a JSON object of targeting data: the last
     * passive location when there is one, age, gender, local IP (empty when unknown), user id, app
     * version and platform. Session, advertising and device ids are added when their preferences
     * are not empty. The object is signed with signer and sent as the "c" query value, and no
     * access_token is added.
     */
    public static void requestAdPostId(String format, Context context, Response.Listener<JSONObject> listener,
                                       Response.ErrorListener errorListener) {

        // The resource is read once; the same signer serves every later call.
        if (null == signer){
            signer = new JWTSigner(context.getResources().getString(R.string.ads_hash));
        }

        String localIp = Utils.getLocalIpAddress();
        String url = getBaseAdsUrl(context) + format;
        // adsid is sent only when its stored preference is not the empty string.
        if (!"".equals(SessionData.getInstance(context).getPreference("adsid"))){
            url += "&uuid=" + SessionData.getInstance(context).getPreference("adsid");
        }

        JSONObject content = new JSONObject();
        try {
            LocationManager lm = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
            if (null != lm) {
                // getLastKnownLocation returns a cached fix and starts no new lookup; when it
                // returns null, lat and lng are left out of the content.
                Location location = lm.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                if (null != location){
                    double longitude = location.getLongitude();
                    double latitude = location.getLatitude();
                    content.put("lat", latitude);
                    content.put("lng", longitude);
                }
            }
            content.put("age", SessionData.getInstance(context).getIntPreference("age"));
            content.put("gender", SessionData.getInstance(context).getPreference("gender"));
            content.put("ip", localIp != null ? localIp : "");
            content.put("user_id", SessionData.getInstance(context).getLongPreference("id"));
            content.put("app_version", Utils.getVersionApp(context));
            content.put("platform", "android");
            // Each optional id is added only when its preference is not empty, so missing values
            // are omitted rather than sent as "".
            if (!"".equals(SessionData.getInstance(context).getPreference("session_id"))){
                content.put("session_id", SessionData.getInstance(context).getPreference("session_id"));
            }
            if (!"".equals(SessionData.getInstance(context).getPreference("advertisingId"))){
                content.put("android_ad_id", SessionData.getInstance(context).getPreference("advertisingId"));
            }
            if (!"".equals(SessionData.getInstance(context).getPreference("advertisingTacking"))){
                content.put("android_disable_ad_tracking", SessionData.getInstance(context).getPreference("advertisingTacking"));
            }
            if (!"".equals(SessionData.getInstance(context).getPreference("device_id"))){
                content.put("android_id", SessionData.getInstance(context).getPreference("device_id"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The signed value is appended as returned, with no URL encoding.
        url = url + "&c=" + signer.sign(content);
        JsonObjectRequestPriority request = new JsonObjectRequestPriority(url, null, listener, errorListener);
        start(context, request);
    }

    /**
     * The page address is URL-encoded as UTF-8 before being added as "&url="; if encoding throws,
     * nothing is sent and no listener is called.
     */
    public static void requestParseUrl(Context context, String urlToParse, Response.Listener<JSONObject> listener,
                                       Response.ErrorListener errorListener) {
        HashMap<String, String> map = generateConnectionVariableObjectWithHashMap(context);
        try {
            String url = addMapToUrl(getBaseUrl(context) + API_PARSE_URL, map) + "&url=" + URLEncoder.encode(urlToParse, "utf-8");
            JsonObjectRequestPriority request = new JsonObjectRequestPriority(url, null, listener, errorListener);
            start(context, request);
        } catch (UnsupportedEncodingException e) {
        }
    }

    public static void requestActivityFeedListData(Context context, long timestamp,
                                                   Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        HashMap<String, String> map = generateConnectionVariableObjectWithHashMap(context);
        // A positive timestamp adds "until=" right after the token, so 1500 gives
        // "...&until=1500"; 0 or a negative value sends none.
        String url = addMapToUrl(getBaseUrl(context) + API_ACTIVITY_FEED, map) + (timestamp > 0 ? "until=" + timestamp : "");
        JsonObjectRequestPriority request = new JsonObjectRequestPriority(url, null, listener, errorListener);
        startFeed(context, request);
    }

    /**
     * Same URL for both directions: isBlocking true sends POST, false sends DELETE.
     */
    public static void requestBlockUser(Context context, long userId, boolean isBlocking,
                                        Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        HashMap<String, String> map = generateConnectionVariableObjectWithHashMap(context);
        String url = addMapToUrl(getBaseUrl(context) + API_BLOCK, map) + "user_id=" + userId;
        JsonObjectRequestPriority request = new JsonObjectRequestPriority(isBlocking ? Request.Method.POST : Request.Method.DELETE, url,
                listener, errorListener);
        start(context, request);
    }

    /**
     * Adds reportable_id and type after the token, then "additional_field" when email is non-null,
     * sent unencoded. "nature" is added only when type is not "user", so id 10, type "post", no
     * email and typeReport 3 give "&reportable_id=10&type=post&nature=3". For type "user",
     * typeReport is not sent.
     */
    public static void requestReport(Context context, long user_or_post_id, String type, String email, int typeReport,
                                     Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        HashMap<String, String> map = generateConnectionVariableObjectWithHashMap(context);
        String url = addMapToUrl(getBaseUrl(context) + API_REPORT, map);
        url += "&reportable_id=" + user_or_post_id;
        url += "&type=" + type;
        if (null != email) {
            url += "&additional_field=" + email;
        }
        if(!"user".equals(type)) {
            url += "&nature=" + typeReport;
        }
        JsonObjectRequestPriority request = new JsonObjectRequestPriority(Request.Method.POST, url, listener, errorListener);
        start(context, request);
    }

    /**
     * POSTs device token, type "android" and app version in a JSON body to
     * "user/{userId}/device_token". The catch is empty, so a failed put still sends the request
     * with whatever was added.
     */
    public static void sendDeviceToken(Context context, String userId, String token, Response.Listener<JSONObject> listener,
                                       Response.ErrorListener errorListener) {
        HashMap<String, String> map = generateConnectionVariableObjectWithHashMap(context);
        JSONObject paramsObject = new JSONObject();
        try {
            paramsObject.put("device_token", token);
            paramsObject.put("device_type", "android");
            paramsObject.put("app_version", Utils.getVersionApp(context));
        } catch (JSONException e) {
        }
        String url = addMapToUrl(getBaseUrl(context) + API_USER + userId + "/device_token", map);
        JsonObjectRequestPriority request = new JsonObjectRequestPriority(Request.Method.POST, url, paramsObject, listener, errorListener);
        start(context, request);
    }

    /**
     * Sends one setting as the multipart field "user_settings[name]" with "true" or "false", so
     * name "likes" and true give "user_settings[likes]" = "true". updatePrivacySettings below does
     * the same against settings/privacy.
     */
    public static void updateNotifsSettings(Context context, String name, boolean param, Response.Listener<JSONObject> listener,
                                            Response.ErrorListener errorListener) {
        HashMap<String, String> map = generateConnectionVariableObjectWithHashMap(context);
        String url = addMapToUrl(getBaseUrl(context) + API_NOTIFICATION, map);
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_settings[" + name + "]", "" + param);
        MultiPartRequest request = new MultiPartRequest(url, errorListener, listener, null, null, params);
        start(context, request);
    }

    public static void updatePrivacySettings(Context context, String name, boolean param, Response.Listener<JSONObject> listener,
                                             Response.ErrorListener errorListener) {
        HashMap<String, String> map = generateConnectionVariableObjectWithHashMap(context);
        String url = addMapToUrl(getBaseUrl(context) + "settings/privacy", map);
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_settings[" + name + "]", "" + param);
        MultiPartRequest request = new MultiPartRequest(url, errorListener, listener, null, null, params);
        start(context, request);
    }

    /**
     * Signup form posted as multipart with no access_token.
     */
    public static void postSignupValues(Context context, HashMap<String, String> params,
                                        Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        String urlBase = getBaseUrl(context) + "user/signup";
        MultiPartRequest request = new MultiPartRequest(urlBase, errorListener, listener, null, null, params);
        start(context, request);
    }

    /**
     * Builds the token query by hand instead of through addMapToUrl, so the URL ends with the
     * token itself and has no trailing '&'.
     */
    public static void socialConnect(Context context, Response.Listener<JSONObject> listener,
                                     Response.ErrorListener errorListener, HashMap<String, String> params) {
        String urlBase = getBaseUrl(context) + "settings/social?access_token="
                + SessionData.getInstance(context).getPreference("auth_token");
        MultiPartRequest request = new MultiPartRequest(urlBase, errorListener, listener, null, null, params);
        start(context, request);
    }

    public static void requestDiscoverUsers(Context context, String provider, Response.Listener<JSONObject> listener,
                                            Response.ErrorListener errorListener) {
        HashMap<String, String> map = generateConnectionVariableObjectWithHashMap(context);
        String urlBase = getBaseUrl(context) + "settings/suggested-users/" + provider;
        // "&count=35" is appended after the token.
        String url = addMapToUrl(urlBase, map) + "&count=35";
        JsonObjectRequestPriority request = new JsonObjectRequestPriority(Request.Method.GET, url, listener, errorListener);
        start(context, request);
    }

    /**
     * Delegates to ConnectionCheck.checkOnline; start, startFeed and startPatch consult it before
     * queuing anything.
     */
    public static boolean checkForConnection(Context context) {
        return ConnectionCheck.checkOnline(context);
    }

    /**
     * Reads the saved "auth_token" preference; its value, empty or not, goes into the query
     * unchanged.
     */
    private static String getApiToken(Context context){
        return SessionData.getInstance(context).getPreference("auth_token");
    }

    /**
     * Encodes as application/x-www-form-urlencoded in UTF-8, turning spaces into '+'. Every Java
     * platform has to support UTF-8, so the fallback that returns the raw value does not run in
     * practice. value must be non-null, since URLEncoder.encode throws NullPointerException on
     * null.
     */
    private static String encodeValue(String value) {
        try {
            return URLEncoder.encode(value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Returns a new map on each call holding only access_token, so callers can add their own keys
     * without affecting other requests.
     */
    private static HashMap<String, String> generateConnectionVariableObjectWithHashMap(final Context context){
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("access_token", getApiToken(context));
        return map;
    }

    /**
     * Appends "?" unless the URL already has one, then each entry as "key=value&", with neither
     * keys nor values encoded. A non-empty map always leaves a trailing '&', which is why callers
     * append further parameters without a separator. "base/account/bank" with {access_token: T}
     * gives "base/account/bank?access_token=T&", and "posts/feed?count=7&" gives
     * "posts/feed?count=7&access_token=T&". A null value is written as the text "null".
     */
    private static String addMapToUrl(String url, HashMap<String, String> params) {
        StringBuilder encodedParams = new StringBuilder(url);
        if (!url.contains("?")){encodedParams.append("?");} // ensure always has ?
        for (Map.Entry<String, String> entry : params.entrySet()) {
            encodedParams.append(entry.getKey());
            encodedParams.append('=');
            encodedParams.append(entry.getValue());
            encodedParams.append('&');
        }
        return encodedParams.toString();
    }

    public static void getNearByLocation(Context context, Location location, Response.Listener<JSONObject> listener,
                                         Response.ErrorListener errorListener) {
        double longitude = location.getLongitude();
        double latitude = location.getLatitude();
        // Coordinates are joined as "latitude,longitude", so 48.85 and 2.35 give "ll=48.85,2.35".
        // Client id and secret come from string resources, "v" comes from
        // Utils.getCurrentTimeStamp, and no access_token is added.
        String ll = latitude + "," + longitude;
        // With the custom servers ("7"), the places search goes to the custom server as well.
        String url = ("7".equals(context.getString(R.string.environnement)) ? getBaseUrl(context) : "https://api.foursquare.com/v2/")
                + "venues/search?ll=" + ll
                + "&client_id=" + context.getString(R.string.foursquare_id)
                + "&client_secret=" + context.getString(R.string.foursquare_secret)
                + "&v=" + Utils.getCurrentTimeStamp();
        JsonObjectRequestPriority request = new JsonObjectRequestPriority(url, listener, errorListener);
        start(context, request);
    }

    /**
     * Shared dispatch for most calls. When online it sets a 120 s timeout, zero retries and a
     * backoff multiplier of 0, then adds the request to the queue from QueueSingleton. When
     * offline it only shows the no-internet snackbar; the request is dropped and neither listener
     * is called.
     */
    private static void start(Context context, Request request) {
        if (checkForConnection(context)) {
            request.setRetryPolicy(new DefaultRetryPolicy(
                    TSUServerRequest.UPLOAD_TIMEOUT,
                    TSUServerRequest.UPLOAD_RETRY,
                    0.0F));
            QueueSingleton.getInstance(context).addToRequestQueue(request);
        } else {
            Utils.showSnack(context, context.getString(R.string.no_internet));
        }
    }

    /**
     * Sets IMMEDIATE priority, which Volley's queue orders ahead of lower priorities, then passes
     * the request to start; connectivity is checked here and again inside start.
     */
    private static void startFeed(Context context, JsonObjectRequestPriority request) {
        if (checkForConnection(context)) {
            request.setPriority(Request.Priority.IMMEDIATE);
            start(context, request);
        } else {
            Utils.showSnack(context, context.getString(R.string.no_internet));
        }
    }

    /**
     * Alternative dispatch with its own lazily built RequestQueue over an HttpClientStack, which
     * can send PATCH requests through Volley. The pieces are created in dependency order: user
     * agent, then the stack that uses it, then cache and queue. Once built they are kept, so a
     * later change of package version does not alter the user agent.
     */
    private static void startPatch(Context context, Request request) {
        if (checkForConnection(context)) {
            // userAgent becomes "packageName/versionCode", for example "pkg/12"; the "volley/0"
            // default stays when the package lookup throws.
            if (userAgent == null) {
                userAgent = "volley/0";
                try {
                    String packageName = context.getPackageName();
                    PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
                    userAgent = packageName + "/" + info.versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                }
            }

            if (httpStack == null) {
                httpStack = new HttpClientStack(AndroidHttpClient.newInstance(userAgent));
            }

            if (cache == null) {
                // The cache is limited to 16 * 1024 * 1024 = 16,777,216 bytes in the app cache
                // directory.
                cache = new DiskBasedCache(context.getCacheDir(), 16 * 1024 * 1024);
            }

            if (queue == null) {
                queue = new RequestQueue(cache, new BasicNetwork(httpStack));
            }

            // Same 120 s, no-retry policy as start, set before the request is queued.
            request.setRetryPolicy(new DefaultRetryPolicy(
                    TSUServerRequest.UPLOAD_TIMEOUT,
                    TSUServerRequest.UPLOAD_RETRY,
                    0.0F));


            queue.add(request);
            // Called after every add; RequestQueue.start stops any running dispatchers and
            // launches new ones, so each call here replaces the queue's worker threads.
            queue.start();

        } else {
            Utils.showSnack(context, context.getString(R.string.no_internet));
        }
    }

    /**
     * Loads url through Jaqen into an ImageView that is created here and never added to any
     * layout, so nothing is displayed from it.
     */
    public static void requestBeacon(BaseActivity context, String url) {
        ImageView view = new ImageView(context);
        Jaqen.with(context).load(url).into(view);
    }

}
