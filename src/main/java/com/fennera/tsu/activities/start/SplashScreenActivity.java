/*
 * Runs at launch to prepare identifiers and then pick the first screen. It starts an image-editor
 * service, fetches the advertising id in the background, and stores a fresh session id. The
 * session id is the MD5 hex of the device id plus the current time. Users without a stored auth
 * token or id are sent to the URL picker or the welcome screen. A launch link of the form
 * user#name instead sends them to sign-up. Users who are signed in go to the main
 * bottom-navigation screen, with any launch URI passed along as the "data" extra.
 */
package com.fennera.tsu.activities.start;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.aviary.android.feather.common.AviaryIntent;
import com.fennera.tsu.R;
import com.fennera.tsu.activities.BaseActivity;
import com.fennera.tsu.activities.BottomNavActivity;
import com.fennera.tsu.api.utils.AdvertisingIdClient;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.UUID;

public class SplashScreenActivity extends BaseActivity {

    // Splash screen timer
    int SPLASH_TIME_OUT = 100;

    /**
     * @param input
     * @return String Hex MD5 hash of the given string
     */
    public static final String md5(final String input) {
        String res;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII input hashes according to
            // the device's encoding.
            digest.update(input.getBytes());
            byte messageDigest[] = digest.digest();

            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking turns the signed byte into 0 to 255 before formatting. For example, byte
                // -1 gives "ff" and byte 10 gives "a", which the loop pads to "0a". The result is
                // always 32 hex characters.
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2) {
                    h = "0" + h;
                }
                hexString.append(h);
            }
            res = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // If MD5 is unavailable, the input with "MD5" appended is returned, so the caller
            // still gets a non-null string.
            res = input + "MD5";
        }
        return res;
    }

    String getOrCreateDeviceId() {

        String storedDeviceId = data().getPreference("device_id");

        // A new id is built only when the stored value is the empty string; otherwise the stored
        // preference is returned unchanged.
        if ("".equals("" + storedDeviceId)) {
            final TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
            final String tmDevice, tmSerial, androidId;
            tmDevice = "" + tm.getDeviceId();
            tmSerial = "" + tm.getSimSerialNumber();
            androidId = "" + Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            // The Android id hash fills the high 64 bits, and the telephony device id and SIM
            // serial hashes are shifted and OR-ed into the low 64 bits. The same hardware values
            // therefore rebuild the same UUID.
            UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
            data().setPreference("device_id", deviceUuid.toString());
            return deviceUuid.toString();
        }
        return data().getPreference("device_id");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);
        // The image-editor content service is started before any navigation, with the secret read
        // from a string resource.
        Intent cdsIntent = AviaryIntent.createCdsInitIntent(getBaseContext(), getString(R.string.aviary_secret), "");
        this.startService(cdsIntent);

        getAdvertisingID();

        // Because the time is mixed in, every launch stores a different session id even on the
        // same device.
        data().setPreference("session_id", md5(getOrCreateDeviceId() + System.currentTimeMillis()));
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Only the topmost task is read. Its top activity's package decides whether the link check
        // below applies.
        List<ActivityManager.RunningTaskInfo> taskInfo = activityManager.getRunningTasks(1);

        ComponentName componentInfo = taskInfo.get(0).topActivity;
        if (componentInfo.getPackageName().startsWith("com.fennera.tsu")) {
            String authtoken = data().getPreference("auth_token");
            if (authtoken == null || authtoken.equals("") || (data().getLongPreference("id") == 0)) {
                if (checkIntent()) {
                    // The target screen depends on the environment string resource. Only when it
                    // equals "7" does the user get the URL picker before onboarding.
                    startActivity(new Intent(SplashScreenActivity.this, "7".equals(getString(R.string.environnement)) ? SelectUrlActivity.class : WelcomeActivity.class));
                    finish();
                }
            } else {
                // NEW_TASK is added, and the launch URI is forwarded as a string so the main
                // screen can act on it.
                Intent i = new Intent(SplashScreenActivity.this, BottomNavActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (getIntent() != null) {
                    Uri d = getIntent().getData();
                    if (d != null)
                        i.putExtra("data", d.toString());
                }
                startActivity(i);
                finish();
            }
        } else {
            String authtoken = data().getPreference("auth_token");
            // In this branch launch links are not inspected, so a user link never opens sign-up
            // here.
            if (authtoken == null || authtoken.equals("") || (data().getLongPreference("id") == 0)) {
                startActivity(new Intent(SplashScreenActivity.this, "7".equals(getString(R.string.environnement)) ? SelectUrlActivity.class : WelcomeActivity.class));
                finish();
            } else {
                Intent i = new Intent(SplashScreenActivity.this, BottomNavActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                if (getIntent() != null) {
                    Uri d = getIntent().getData();
                    if (d != null)
                        i.putExtra("data", d.toString());
                }
                startActivity(i);
                finish();
            }
        }
    }

    private boolean checkIntent() {
        if (getIntent() != null && getIntent().getData() != null) {
            String data = getIntent().getData().toString().toLowerCase().replace("www.appsite.example", "").replace("appsite.example", "").
                    replace("http://", "").replace("https://", "").replace("tsu://", "").replace("?", "#").replace("=", "#");
            String[] info = data.split("#");
            if (info[0].equals("user") && info.length > 1) {
                startActivity(new Intent(SplashScreenActivity.this, SignUpActivity.class).putExtra("username", info[1]));
                finish();
                // false tells onCreate that a screen was already started and this activity
                // finished, so it must not navigate again.
                return false;
            }
        }
        return true;
    }

    private void getAdvertisingID() {
        String id = data().getPreference("advertisingId");
        String tacking = data().getPreference("advertisingTacking");
        // Both values are fetched together when either one is the empty string, and the fetch
        // happens off the main thread so onCreate is not held up.
        if (("".equals("" + id)) || ("".equals("" + tacking))) {
            Thread mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AdvertisingIdClient.AdInfo adInfo = null;
                        try {
                            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(SplashScreenActivity.this);
                            // The id and the limit-tracking flag are stored as strings; any
                            // failure is only logged and both stay unset until the next launch.
                            data().setPreference("advertisingId", adInfo.getId() + "");
                            data().setPreference("advertisingTacking", adInfo.isLimitAdTrackingEnabled() + "");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            mThread.start();
        }
    }
}
