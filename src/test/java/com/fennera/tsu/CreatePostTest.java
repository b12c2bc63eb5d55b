/*
 * Exercises the post composer end to end. Each test logs a user in, opens the create screen and
 * feeds it something: text, picture files, camera frames, a page on a local web server, or another
 * app's share intent. It then publishes and reads the stub server's Store; where a file is
 * involved, it also fetches the served file and checks its bytes. Results of activities started by
 * the composer are handed back by the tests themselves through receiveResult. The main looper is
 * then advanced, usually by 600 ms, so delayed work runs before the checks.
 */
package com.fennera.tsu;

import static com.fennera.tsu.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.aviary.android.feather.sdk.FeatherActivity;
import com.fennera.tsu.activities.BottomNavActivity;
import com.fennera.tsu.activities.RightPanelActivity;
import com.fennera.tsu.activities.profile.ProfileNewActivity;
import com.fennera.tsu.activities.settings.SettingsSocialNetworksActivity;
import com.fennera.tsu.dao.FeedItem;
import com.fennera.tsu.gifcreator.GifCameraActivity;
import com.fennera.tsu.shared.SessionData;
import com.fennera.tsu.views.MentionEnableTextView;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import javax.imageio.ImageIO;

import stubs.server.Store;

/** Creating a post: text, title and privacy, pictures and GIFs, link preview, mentions, location, shares. */
@RunWith(RobolectricTestRunner.class)
public class CreatePostTest extends AppTest {


    /** Opens the new-post fan and taps one of its buttons: the create screen. */
    private static RightPanelActivity compose(BottomNavActivity main, int button) {
        // The first tap opens the fan and the second tap needs it open. The activity started by
        // that second tap is the create screen.
        click(main, R.id.ab_new_post);
        click(main, button);
        return next(main, RightPanelActivity.class);
    }

    /** The posts the server holds, oldest first. */
    private Store.Post[] posts() {
        synchronized (server.store) {
            // Copies into an array under the lock, so callers can index it after the lock is
            // released while server threads keep writing.
            return server.store.posts.values().toArray(new Store.Post[0]);
        }
    }

    @Test
    public void textPostWithTitleForFriendsHeadsTheHomeFeed() {
        BottomNavActivity main = PostDetailTest.main(server, "alice");
        RightPanelActivity create = compose(main, R.id.ab_create_text);
        // Publishing with no text is refused locally with a snackbar, and the screen stays open.
        click(create, R.id.publish);
        assertEquals(create.getString(R.string.err_create_story), SettingsTest.snack(create));

        type(create, R.id.postContent, "Hello world");
        click(create, R.id.addTitleBtn);
        type(create, R.id.postTitle, "Greeting");
        // One tap on the privacy button sets the stored post's privacy to 1.
        click(create, R.id.privacyBtn);
        click(create, R.id.publish);
        // Publishing is asynchronous. The screen finishes only once the server has accepted the
        // post.
        waitFor("published", create::isFinishing);
        assertEquals(1, posts().length);
        Store.Post p = posts()[0];
        assertEquals("Hello world", p.content);
        assertEquals("Greeting", p.title);
        assertEquals(1, p.privacy);
        ListView home = main.findViewById(R.id.pagingListView);
        // The new post is put at the top of the home feed that was already open behind the
        // composer.
        assertEquals("Hello world", ((FeedItem) home.getAdapter().getItem(0)).getContent());
    }

    /** Hands the result of {@code callee}, which {@code caller} started, back to the caller. */
    private static void returnTo(Activity caller, Activity callee) {
        // Uses the callee's own starting intent as the request, so Robolectric can match it to the
        // caller's pending request. idle() then runs whatever the result handler posted.
        shadowOf(caller).receiveResult(callee.getIntent(), shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
        idle();
    }

    /** A JPEG of the given size, as a gallery or the camera app holds it. */
    private static File jpeg(File file, int width, int height) throws Exception {
        // mkdirs covers output paths whose folder does not exist yet. Its result is ignored, so a
        // failure shows up when the stream opens.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 90 produces a real JPEG, which both the app's decoder and ImageIO on the
            // served copy can read.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** GETs an absolute address of the server and returns the body. */
    private static byte[] fetch(String url) throws Exception {
        // No timeout is set, so a server that never answers blocks the test.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** The post as the server serves it to the app. */
    private JSONObject served(Store.Post p) throws Exception {
        // Logs in again for a fresh token on every call and returns only the data object of the
        // post.
        return PostDetailTest.call(server, "GET", "posts/post/" + p.id + "?access_token=" + PostDetailTest.token(server, "alice")).getJSONObject("data");
    }

    @Test
    public void pictureFromGalleryIsEditedAndDeletedThenCameraPictureIsServed() throws Exception {
        RightPanelActivity create = compose(PostDetailTest.main(server, "alice"), R.id.ab_create_gallery);
        // Choosing gallery starts a chooser straight away. Its result carries the picked file's
        // uri as data.
        Intent gallery = shadowOf(create).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, gallery.getAction());
        Uri photo = Uri.fromFile(jpeg(new File(app().getCacheDir(), "gallery.jpg"), 40, 30));
        shadowOf(create).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(photo));
        // Advances the looper clock by 600 ms so that delayed tasks posted while loading the
        // picture run before the block's visibility is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.VISIBLE, create.findViewById(R.id.layout_image).getVisibility());

        // Tapping the picture opens the editor on the same uri. Handing back the editor's result
        // must leave the 40-pixel-wide picture shown.
        click(create, R.id.postImageView);
        FeatherActivity editor = next(create, FeatherActivity.class);
        assertEquals(photo, editor.getIntent().getData());
        returnTo(create, editor);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(40, ((BitmapDrawable) ((ImageView) create.findViewById(R.id.postImageView)).getDrawable()).getBitmap().getWidth());
        click(create, R.id.deleteImage);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.GONE, create.findViewById(R.id.layout_image).getVisibility());

        click(create, R.id.cameraBtn);
        // The camera button first offers a choice. Picking the camera starts an image capture
        // intent.
        PostDetailTest.choose(R.id.camera);
        Intent camera = shadowOf(create).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The capture returns no data, so the test writes a 64 by 48 JPEG at the EXTRA_OUTPUT path
        // the app chose, which is where the app reads it from.
        jpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 64, 48);
        shadowOf(create).receiveResult(camera, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        type(create, R.id.postContent, "Snap");
        click(create, R.id.publish);
        waitFor("published", create::isFinishing);
        Store.Post p = posts()[0];
        // The server stores the dimensions as strings. Decoding the served picture shows the
        // upload carried the real 64-pixel-wide image.
        assertEquals("64", p.width);
        assertEquals("48", p.height);
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(fetch(served(p).getString("picture_url"))));
        assertEquals(64, image.getWidth());
    }

    @Test
    public void gifFromGifCameraIsPostedAndServed() throws Exception {
        // Registering a back-facing camera at index 0 gives the GIF camera a camera to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        BottomNavActivity main = PostDetailTest.main(server, "alice");
        RightPanelActivity create = compose(main, R.id.ab_create_gif);
        GifCameraActivity gif = next(create, GifCameraActivity.class);
        SurfaceView surface = (SurfaceView) ((ViewGroup) gif.findViewById(R.id.preview)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // The fake holder never creates a surface, so its callbacks are called by hand; the GIF
        // screen opens its camera in response.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        // Reads the private mCamera field to reach the shadow camera, whose preview size sets the
        // frame length.
        Camera camera = ReflectionHelpers.getField(gif, "mCamera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Holding the button records. Each of the 15 rounds advances 160 ms and feeds one blank
        // preview frame of width × height × 3 / 2 bytes, the NV21 size; a 320 × 240 preview, for
        // example, gives 115200 bytes.
        touch(gif.findViewById(R.id.camera_button), MotionEvent.ACTION_DOWN);
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(160));
            shadowOf(camera).invokePreviewCallback(new byte[size.width * size.height * 3 / 2]);
        }
        // Releasing stops recording and shows the result preview. A second press accepts it and
        // finishes the screen.
        touch(gif.findViewById(R.id.camera_button), MotionEvent.ACTION_UP);
        assertEquals(View.VISIBLE, gif.findViewById(R.id.previewImage).getVisibility());
        touch(gif.findViewById(R.id.camera_button), MotionEvent.ACTION_DOWN);
        assertTrue(gif.isFinishing());
        returnTo(create, gif);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.VISIBLE, create.findViewById(R.id.imageGif).getVisibility());

        click(create, R.id.publish);
        waitFor("published", create::isFinishing);
        Store.Post p = posts()[0];
        assertTrue(p.gif);
        JSONObject post = served(p);
        assertTrue(post.getBoolean("has_gif"));
        // A GIF file starts with the six ASCII bytes GIF89a, so this checks the served bytes are
        // really a GIF.
        assertEquals("GIF89a", new String(fetch(post.getString("picture_url")), 0, 6, StandardCharsets.US_ASCII));

        // a GIF deleted before publishing is not sent with the text (the GIF camera hands back the same GIF)
        RightPanelActivity again = compose(main, R.id.ab_create_gif);
        // The next started activity is the GIF camera that compose opened. Handing it the earlier
        // result puts the same GIF on this screen without recording again.
        shadowOf(again).receiveResult(shadowOf(again).getNextStartedActivity(), Activity.RESULT_OK, shadowOf(gif).getResultIntent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        click(again, R.id.deleteImage);
        type(again, R.id.postContent, "Just text");
        click(again, R.id.publish);
        waitFor("text published", again::isFinishing);
        // The second post is text only. Its gif flag must stay false because the GIF was deleted
        // before publishing.
        assertEquals("Just text", posts()[1].content);
        assertFalse("the deleted GIF was sent", posts()[1].gif);
    }

    private static void touch(View view, int action) {
        // Down time and event time are the same instant. The point 10,10 is in the view's own
        // coordinates, with no meta state.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
        idle();
    }

    /** A page on loopback, with a title, a description and two pictures (an og:image and an img). */
    private static HttpServer page() throws Exception {
        // Port 0 lets the system pick a free port, read back through getAddress. A backlog of 0
        // means the system default.
        HttpServer web = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        web.createContext("/", x -> {
            byte[] b;
            // Any path ending in .png gets a 20 by 10 PNG, so both a.png and b.png resolve. Every
            // other path gets the same HTML page.
            if (x.getRequestURI().getPath().endsWith(".png")) {
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", png);
                b = png.toByteArray();
            } else {
                b = ("<html><head><title>Trip</title><meta property=\"og:title\" content=\"Our trip\">"
                        + "<meta name=\"description\" content=\"Ten days by the sea\"><meta property=\"og:image\" content=\"/a.png\">"
                        + "</head><body><img src=\"/b.png\"></body></html>").getBytes(StandardCharsets.UTF_8);
            }
            // The length must be sent before the body is written. close() ends the exchange.
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        web.start();
        return web;
    }

    @Test
    public void linkInTextGetsPreviewWhosePicturesTurnAndPostCarriesIt() throws Exception {
        HttpServer web = page();
        try {
            String url = "http://127.0.0.1:" + web.getAddress().getPort() + "/trip";
            RightPanelActivity create = compose(PostDetailTest.main(server, "alice"), R.id.ab_create_text);
            type(create, R.id.postContent, "Read " + url);
            // The preview is fetched after the text changes, hence the wait. The og:title wins
            // over the page's title element, the description meta fills the text, and only the
            // host is shown as the link.
            waitFor("preview", () -> create.findViewById(R.id.layout_link).getVisibility() == View.VISIBLE);
            assertEquals("Our trip", text(create, R.id.title_link));
            assertEquals("Ten days by the sea", text(create, R.id.text_link));
            assertEquals("127.0.0.1", text(create, R.id.link_link));
            // One turn moves from the og:image a.png to the page's img b.png, which is the picture
            // the post must carry.
            click(create, R.id.chose_next_preview);
            click(create, R.id.publish);
            waitFor("published", create::isFinishing);
            Store.Post p = posts()[0];
            assertEquals(url, p.link);
            assertEquals("Our trip", p.linkTitle);
            assertEquals("Ten days by the sea", p.linkDesc);
            assertEquals("http://127.0.0.1:" + web.getAddress().getPort() + "/b.png", p.linkImage);
        } finally {
            // Stopping with a delay of 0 frees the port even when an assertion above failed.
            web.stop(0);
        }
    }

    @Test
    public void mentionIsChosenFromServerUsersAndSentWithPost() {
        RightPanelActivity create = compose(PostDetailTest.main(server, "alice"), R.id.ab_create_text);
        MentionEnableTextView content = create.findViewById(R.id.postContent);
        content.setText("Lunch with @car");
        // Typing "@car" asks the server for matching users, and exactly one matches. Choosing it
        // completes the name and adds a trailing space.
        waitFor("users", () -> content.getAdapter() != null && content.getAdapter().getCount() == 1);
        assertTrue(content.getAdapter().getView(0, null, null).performClick());
        assertEquals("Lunch with @carol ", content.getText().toString());
        click(create, R.id.publish);
        waitFor("published", create::isFinishing);
        synchronized (server.store) {
            Store.Post p = posts()[0];
            assertEquals("Lunch with @carol ", p.content);
            // The server must record a mention event that targets this post and is owned by the
            // mentioned user, looked up through the user map.
            assertTrue(server.store.events.stream().anyMatch(e -> e.kind.equals("mention") && e.target == p.id
                    && server.store.users.get(e.owner).username.equals("carol")));
        }
    }

    @Test
    public void locationIsChosenFromNearbyPlacesAndGoesWithPost() {
        BottomNavActivity main = PostDetailTest.main(server, "alice");
        click(main, R.id.ab_new_post);
        click(main, R.id.ab_create_text);
        // Builds the screen with its own controller instead of next(). This lets the test pause it
        // while the place list is on top and resume it before the chosen place is read.
        ActivityController<RightPanelActivity> screen = Robolectric.buildActivity(RightPanelActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        RightPanelActivity create = screen.get();
        LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled before the location tap. The fix itself is simulated only
        // once the places screen is open.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        type(create, R.id.postContent, "Coffee time");
        click(create, R.id.location);
        screen.pause();
        RightPanelActivity places = next(create, RightPanelActivity.class);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(45.764);
        here.setLongitude(4.8357);
        shadowOf(lm).simulateLocation(here);
        ListView list = places.findViewById(R.id.listView);
        // Footers are subtracted from the adapter count, leaving the three places.
        waitFor("places", () -> list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == 3);
        View cafe = list.getAdapter().getView(0, null, list);
        assertEquals("Terreaux Cafe", ((TextView) cafe.findViewById(R.id.textView1)).getText().toString());
        assertEquals("1 Place des Terreaux, 69001 Lyon, France", ((TextView) cafe.findViewById(R.id.textView2)).getText().toString());
        cafe.performClick();
        assertTrue(places.isFinishing());
        screen.resume();
        assertEquals("Terreaux Cafe", text(create, R.id.location));
        click(create, R.id.publish);
        waitFor("published", create::isFinishing);
        Store.Post p = posts()[0];
        assertEquals("Terreaux Cafe", p.location);
        // The stored coordinates differ from the simulated fix (45.764, 4.8357). They come from
        // the chosen place's own data, not from the device position.
        assertEquals("45.7676", p.lat);
        assertEquals("4.834", p.lng);
    }

    /** Taps a share toggle that needs a network, connects that network on the screen it opens, and taps the toggle again. */
    private void connectAndShare(RightPanelActivity create, int toggle, int network, String provider) {
        // While the network is not linked, the toggle opens the social network settings instead of
        // turning sharing on.
        click(create, toggle);
        SettingsSocialNetworksActivity social = next(create, SettingsSocialNetworksActivity.class);
        click(social, network);
        SessionData data = SessionData.getInstance(app());
        // A link is recorded as the string "true" under the provider's name in session
        // preferences. The server's user must also hold an entry for that provider.
        waitFor(provider + " connected", () -> "true".equals(data.getPreference(provider)));
        synchronized (server.store) {
            assertTrue(server.store.users.get(data.getLongPreference("id")).social.containsKey(provider));
        }
        // Finishing the settings screen returns to the composer, where the second tap now turns
        // sharing on.
        social.finish();
        click(create, toggle);
    }

    @Test
    public void twitterAndFacebookSharesGoWithPostAndSmsShareFollows() {
        RightPanelActivity create = compose(PostDetailTest.main(server, "alice"), R.id.ab_create_text);
        connectAndShare(create, R.id.share_twitter, R.id.twitterBtn, "twitter");
        connectAndShare(create, R.id.share_facebook, R.id.fbBtn, "facebook");
        // The SMS share needs no linked account and runs only after publishing.
        click(create, R.id.share_sms);
        type(create, R.id.postContent, "Shared everywhere");
        click(create, R.id.publish);
        waitFor("published", create::isFinishing);
        Store.Post p = posts()[0];
        assertTrue(p.twitter);
        assertTrue(p.facebook);
        // The chooser wraps the real share intent. Its text is the display name, two strings and
        // the share URL ending in the username and the new post's id.
        Intent sms = shadowOf(create).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, sms.getAction());
        assertEquals("Alice Martin " + create.getString(R.string.check_post) + " " + create.getString(R.string.share_url) + "alice/" + p.id,
                ((Intent) sms.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Another app's share, sent to the screen whose intent filter the host picks for it. */
    private static Intent shared(Intent send) {
        // Resolution goes through the manifest's intent filters, so this fails if the composer
        // stops accepting the type. setClassName then makes the intent explicit for buildActivity.
        android.content.pm.ActivityInfo target = app().getPackageManager().resolveActivity(send, 0).activityInfo;
        assertEquals(RightPanelActivity.class.getName(), target.name);
        return send.setClassName(target.packageName, target.name);
    }

    @Test
    public void textAndPictureSharedByAnotherAppArePosted() throws Exception {
        // Logging in first makes the shared content post as this user.
        PostDetailTest.main(server, "alice");
        Intent text = shared(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Seen elsewhere"));
        RightPanelActivity create = Robolectric.buildActivity(RightPanelActivity.class, text).setup().get();
        idle();
        // The shared text only fills the field; nothing is sent until publish is tapped.
        assertEquals("Seen elsewhere", text(create, R.id.postContent));
        click(create, R.id.publish);
        waitFor("text published", create::isFinishing);
        assertEquals("Seen elsewhere", posts()[0].content);

        Uri photo = Uri.fromFile(jpeg(new File(app().getCacheDir(), "shared.jpg"), 50, 20));
        Intent image = shared(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, photo));
        RightPanelActivity withImage = Robolectric.buildActivity(RightPanelActivity.class, image).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.VISIBLE, withImage.findViewById(R.id.layout_image).getVisibility());
        click(withImage, R.id.publish);
        waitFor("picture published", withImage::isFinishing);
        // The second post carries the 50 by 20 shared picture, stored with width "50".
        assertEquals("50", posts()[1].width);
    }

    @Test
    public void postOnFriendsWallFromTheirProfile() throws Exception {
        PostDetailTest.post(server, "bobby", "Hi");
        ProfileNewActivity bobby = PostDetailTest.authorProfile(PostDetailTest.main(server, "alice"));
        // The profile loads asynchronously and its name view may not exist yet, hence the null
        // check before reading it.
        waitFor("profile", () -> bobby.findViewById(R.id.profile_name) != null && text(bobby, R.id.profile_name).equals("Bobby Jones"));
        click(bobby, R.id.post_to_profile);
        RightPanelActivity create = next(bobby, RightPanelActivity.class);
        assertEquals("Bobby Jones", text(create, R.id.feedUserRecipient));
        type(create, R.id.postContent, "Happy birthday");
        click(create, R.id.publish);
        waitFor("published", create::isFinishing);
        synchronized (server.store) {
            // Index 1, because the profile owner's own post is at index 0. The new post's
            // recipient must be the profile owner.
            Store.Post p = posts()[1];
            assertEquals("Happy birthday", p.content);
            assertEquals("bobby", server.store.users.get(p.recipient).username);
        }
    }
}
