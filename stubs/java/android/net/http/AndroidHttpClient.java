package android.net.http;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

/**
 * Stand-in for the platform's legacy AndroidHttpClient (the org.apache.http.legacy library, which
 * android-all does not hold): Apache HttpClient sending the given user agent.
 */
public final class AndroidHttpClient extends DefaultHttpClient {

    /**
     * Unlike the platform's, sets no 60-second timeouts and follows redirects.
     */
    public static AndroidHttpClient newInstance(String userAgent) {
        AndroidHttpClient client = new AndroidHttpClient();
        HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
        return client;
    }
}
