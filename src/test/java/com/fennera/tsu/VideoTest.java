/*
 * Drives three video flows and checks what each leaves behind: a held record button whose clip the
 * server stores cropped square, a 20-second clip trimmed to 15 seconds that leads on to the
 * new-reel editor, and a cover frame saved from a chosen position. clip() makes each file and
 * describe() hands its probed length and size to the media shadows. The reel tests start with
 * loginWithReel, and every read of server.store holds the store's lock.
 */
package com.fennera.tsu;

import static com.fennera.tsu.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fennera.tsu.activities.RightPanelActivity;
import com.fennera.tsu.shared.SessionData;
import com.fennera.tsu.videocreator.PostVideoService;
import com.fennera.tsu.videocreator.TrimVideoActivity;
import com.fennera.tsu.videocreator.VideoCameraActivity;
import com.fennera.tsu.videocreator.VideoRecorderView;
import com.fennera.tsu.videocreator.VideoSelectCoverActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import stubs.server.Store;

/**
 * The video reels: recording or trimming a clip, adding it to a reel (cropped by the host's ffmpeg
 * and uploaded to the server), and picking a cover frame. Robolectric stands for the host's camera
 * and media framework; a clip "recorded" or played is a real file that ffmpeg makes, described to
 * the host's media shadows as ffprobe reads it.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoTest extends AppTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Robolectric starts with no camera, so camera 0 is registered as back-facing with a 720p
     * profile before any screen opens.
     */
    @Before
    public void setUpHost() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_720P,
                ShadowCamcorderProfile.createProfile(0, CamcorderProfile.QUALITY_720P, 2, 2, 2000000, 30, 1280, 720, 3, 96000, 44100, 1));
    }

    @Test
    public void recordedClipIsAddedToReelAndUploaded() throws Exception {
        long reel = loginWithReel("Holiday");
        VideoCameraActivity camera = Robolectric.buildActivity(VideoCameraActivity.class,
                new Intent(app(), VideoCameraActivity.class)).setup().get();
        VideoRecorderView recorder = camera.findViewById(R.color.abc_secondary_text_material_dark);
        SurfaceView surface = (SurfaceView) recorder.getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // The fake holder never reports a surface by itself, so each registered callback is told
        // of one by hand; the assertion after it checks that the camera started.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) callback.surfaceCreated(holder);
        assertTrue(recorder.isCameraStarted());

        View button = camera.findViewById(R.color.date_picker_selector);
        // Only the down event is sent here; the release comes after the clip file exists.
        touch(button, MotionEvent.ACTION_DOWN);
        // Advances the main looper's clock 3 seconds, running the posts due in that span; the
        // progress bar then reads 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(3, ((ProgressBar) camera.findViewById(R.color.vpi__background_holo_dark)).getProgress());
        // Robolectric's recorder writes no file, so ffmpeg writes a 3-second 640x480 clip at the
        // recorder's path and describe registers it, both before the release.
        File clip = describe(clip(new File(recorder.getmRecordingVideoPath()), 3, "640x480"));
        touch(button, MotionEvent.ACTION_UP);

        RecyclerView list = camera.findViewById(R.color.sb__text_color);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.select_reel).getVisibility());
        View row = row(list, "Holiday");
        row.performClick();
        // Background work ends the screen, so isFinishing is polled rather than checked once.
        waitFor("upload url", camera::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());

        // Pops started services in order, skipping every one that is not PostVideoService; if none
        // is, a null intent ends the loop in a NullPointerException.
        Intent upload;
        do upload = shadowOf((Application) app()).getNextStartedService();
        while (!PostVideoService.class.getName().equals(upload.getComponent().getClassName()));
        assertEquals(clip.getPath(), upload.getStringExtra(PostVideoService.KEY_VIDEO_PATH));
        // Robolectric records a started service without running it, so the service is built from
        // the caught intent and given one start command by hand.
        Robolectric.buildService(PostVideoService.class, upload).create().startCommand(0, 1);
        // Read under the store's lock; one part on the reel means the upload arrived.
        waitFor("video upload", () -> {
            synchronized (server.store) {
                return server.store.streams.get(reel).parts == 1;
            }
        });
        File stored = tmp.newFile("stored.mp4");
        synchronized (server.store) {
            Store.Post post = server.store.posts.get(server.store.streams.get(reel).post);
            // The post's video value is cut after its last slash to form the media key: a value
            // ending "/a.mp4" gives "a.mp4".
            Files.write(stored.toPath(), server.store.media.get(post.video.replaceAll(".*/", "")).data);
        }
        // ffprobe prints "480,480": the 640x480 recording was stored as a square of its 480-pixel
        // height.
        assertEquals("480x480", probe(stored, "stream=width,height").replace(',', 'x'));
    }

    @Test
    public void longClipIsTrimmedThenStartsNewReel() throws Exception {
        loginWithReel("Holiday");
        File clip = describe(clip(tmp.newFile("long.mp4"), 20, "320x240"));
        // The clip goes in as a file Uri, one of the two keys that describe registers.
        TrimVideoActivity trim = Robolectric.buildActivity(TrimVideoActivity.class, new Intent(app(), TrimVideoActivity.class)
                .putExtra(TrimVideoActivity.KEY_VIDEO, Uri.fromFile(clip))).setup().get();
        click(trim, R.integer.video_done);
        assertEquals(View.VISIBLE, trim.findViewById(R.integer.video_progress).getVisibility());
        // The trim is over once the screen asks for a screen with a result; peek leaves that
        // request queued.
        waitFor("trim", () -> shadowOf(trim).peekNextStartedActivityForResult() != null);
        String trimmed = shadowOf(trim).peekNextStartedActivityForResult().intent.getStringExtra(VideoCameraActivity.VIDEO_PATH);
        // The trimmed file must last 15 seconds, within half a second; describing it lets the
        // camera screen read it.
        assertEquals(15.0, Double.parseDouble(probe(describe(new File(trimmed)), "format=duration")), 0.5);

        VideoCameraActivity camera = next(trim, VideoCameraActivity.class);
        RecyclerView list = camera.findViewById(R.color.sb__text_color);
        assertEquals(View.VISIBLE, list.getVisibility());
        // The row is only waited for, not clicked, so the reel list has loaded before a new reel
        // is chosen.
        row(list, "Holiday");
        click(camera, R.integer.video_new_reel);
        Intent create = shadowOf(camera).peekNextStartedActivityForResult().intent;
        assertEquals(trimmed, create.getStringExtra(VideoCameraActivity.VIDEO_PATH));
        assertNotNull(next(camera, RightPanelActivity.class).findViewById(R.id.postContent));
        synchronized (server.store) {
            assertEquals(1, server.store.streams.size());
        }
    }

    @Test
    public void coverFrameIsPicked() throws Exception {
        File clip = describe(clip(tmp.newFile("cover.mp4"), 4, "160x120"));
        File frame = tmp.newFile("frame.png");
        // With -ss before -i, ffmpeg seeks the input, so the single frame written is the one at 2
        // seconds.
        ffmpeg("-y", "-ss", "2", "-i", clip.getPath(), "-frames:v", "1", frame.getPath());
        // The shadow retriever gives only registered frames; its time is in microseconds, so 2000
        // * 1000 is the 2-second mark.
        ShadowMediaMetadataRetriever.addFrame(clip.getPath(), 2000 * 1000L, BitmapFactory.decodeFile(frame.getPath()));
        VideoSelectCoverActivity cover = Robolectric.buildActivity(VideoSelectCoverActivity.class,
                new Intent(app(), VideoSelectCoverActivity.class).putExtra(VideoCameraActivity.VIDEO_PATH, clip.getPath())).setup().get();
        SeekBar seek = cover.findViewById(R.integer.video_cover_seek);
        // The seek bar spans the clip in milliseconds, about 4000 for 4 seconds, give or take 100.
        assertEquals(4000, seek.getMax(), 100);
        seek.setProgress(2000);
        click(cover, R.integer.video_done);
        waitFor("cover", cover::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(cover).getResultCode());
        assertTrue(new File(shadowOf(cover).getResultIntent().getStringExtra(VideoSelectCoverActivity.COVER_RESULT)).length() > 0);
    }

    /**
     * Logs alice in; her reel was made earlier from another client, through the server's API. The
     * screens that the login opened are left behind, as the host starts the video screens anew.
     */
    private long loginWithReel(String text) throws IOException {
        login(server, "alice", "alice-pass");
        while (shadowOf((Application) app()).getNextStartedActivityForResult() != null) ;
        while (shadowOf((Application) app()).getNextStartedActivity() != null) ;
        String token = SessionData.getInstance(app()).getPreference("auth_token");
        // text enters the query unencoded, so it must need no escaping, as "Holiday" does not.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port()
                + "/api/v1/posts/create?stream=1&text=" + text + "&access_token=" + token).openConnection();
        c.setRequestMethod("POST");
        assertEquals(200, c.getResponseCode());
        synchronized (server.store) {
            // The last key the map yields is taken as the new reel, which holds if the map keeps
            // insertion order; an empty map throws.
            return server.store.streams.keySet().stream().reduce((a, b) -> b).get();
        }
    }

    /** The list's row showing {@code text}, once the server's answer is laid out. */
    private static View row(RecyclerView list, String text) {
        // A one-slot array lets the lambda, which can capture only effectively final locals, hand
        // the view out.
        View[] found = new View[1];
        waitFor("reel " + text, () -> {
            // A RecyclerView adds rows only during layout, and nothing lays views out here, so
            // each poll measures it and lays it out at 320 by 400 to bind the current items.
            list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 320, 400);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView t = list.getChildAt(i).findViewById(R.id.textView1);
                if (t != null && text.contentEquals(t.getText())) found[0] = list.getChildAt(i);
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
        idle();
    }

    /** A test-pattern clip of the given length and size, as the host's camera would write it. */
    private static File clip(File file, int seconds, String size) throws Exception {
        file.getParentFile().mkdirs();
        // -y overwrites the empty file that TemporaryFolder made; testsrc draws a moving pattern
        // at 10 frames a second.
        ffmpeg("-y", "-f", "lavfi", "-i", "testsrc=duration=" + seconds + ":size=" + size + ":rate=10", "-pix_fmt", "yuv420p", file.getPath());
        return file;
    }

    /** Tells the host's media shadows what the file holds, as the media framework would read it. */
    private static File describe(File file) throws Exception {
        int ms = (int) (Double.parseDouble(probe(file, "format=duration")) * 1000);
        String[] size = probe(file, "stream=width,height").split(",");
        // The shadows look media up by exact source, so each file is registered under both its
        // path and its file Uri; the trim screen gets a Uri, the others get paths.
        for (DataSource source : new DataSource[]{DataSource.toDataSource(file.getPath()), DataSource.toDataSource(app(), Uri.fromFile(file))}) {
            ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(ms, 0));
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "" + ms);
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, size[0]);
            ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, size[1]);
        }
        return file;
    }

    private static String probe(File file, String entries) throws Exception {
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries", entries,
                "-of", "csv=p=0", file.getPath()).start();
        // Output is read to its end before waitFor, so a full pipe cannot stall the process.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        assertEquals(0, p.waitFor());
        return out;
    }

    private static void ffmpeg(String... args) throws Exception {
        // Three slots ahead of the arguments hold the program and -loglevel error, so only errors
        // print.
        String[] cmd = new String[args.length + 3];
        cmd[0] = "ffmpeg";
        cmd[1] = "-loglevel";
        cmd[2] = "error";
        System.arraycopy(args, 0, cmd, 3, args.length);
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        assertEquals(0, p.waitFor());
    }
}
