/*
 * Background service that runs an FFmpeg command on a local video and uploads the output file. It
 * shows an ongoing notification while working and an error notification on failure. Each intent
 * carries the source path and the upload URL, and the IntentService worker handles intents one at
 * a time. cropCenter starts asynchronous FFmpeg work whose callbacks write mVideoOut and
 * mIsCropFinish. The worker waits for mIsCropFinish, treats a null mVideoOut as a failed crop, and
 * otherwise blocks on a Volley RequestFuture until the upload ends. The progress and error
 * notifications share NOTIFY_ID, so each one replaces the previous.
 */
package com.fennera.tsu.videocreator;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.support.v4.app.NotificationCompat;

import com.android.volley.toolbox.RequestFuture;
import com.fennera.tsu.R;
import com.fennera.tsu.webservice.QueueSingleton;
import com.fennera.tsu.webservice.utils.UploadFileRequest;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.File;
import java.util.concurrent.ExecutionException;

public class PostVideoService extends IntentService{

    public static final String KEY_VIDEO_PATH = "video_path";

    public static final String KEY_UPLOAD_URL = "upload_url";

    private static final int NOTIFY_ID = 1000;

    
    /**
     * Output path of the processed video. FFmpeg callbacks write it and the waiting worker thread
     * reads it, hence volatile. Every failure path sets it to null.
     */
    private volatile String mVideoOut;

    /**
     * Set true by the metadata parse failure, by the unsupported-FFmpeg and already-running
     * catches, and by the execute onFinish callback.
     */
    private volatile boolean mIsCropFinish;
    
    /**
     * The name only labels the IntentService worker thread.
     */
    public PostVideoService() {
        super("postVideoService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String path =intent.getStringExtra(KEY_VIDEO_PATH);
        String uri =intent.getStringExtra(KEY_UPLOAD_URL);
        treatVideoThenPost(path, uri);
    }

    private void treatVideoThenPost(String path, String uri) {
        displayProcessing();
        // Reset before each crop because the same service instance handles queued intents one
        // after another.
        mIsCropFinish = false;
        mVideoOut = null;
        cropCenter(path);

        // Wait until the FFmpeg callbacks report the end of the crop
        while(!mIsCropFinish){
        }
        
        // Failure callbacks clear mVideoOut, so null here means that reading the metadata, loading
        // FFmpeg or running the command failed.
        if(mVideoOut == null){
            handleErrorDuringVideoTreatment();
        }else{
            // The future acts as both the success and the error listener. get() blocks this worker
            // until Volley delivers one of them and throws ExecutionException on a request error.
            RequestFuture<Object> future = RequestFuture.newFuture();
            UploadFileRequest upload = new UploadFileRequest(uri, new File(mVideoOut), future, future);
            QueueSingleton.getInstance(getApplicationContext()).addToRequestQueue(upload);
            try {
                future.get();
                // On success the progress notification is simply removed.
                hideProcessing();
            } catch (InterruptedException | ExecutionException e) {
                 handleErrorWhenUploadingVideo();
            }
        }
    }
    
    private void handleErrorDuringVideoTreatment() {
        displayErrorWithText(getString(R.string.error_during_video_treatement));
    }

    private void handleErrorWhenUploadingVideo() {
        displayErrorWithText(getString(R.string.error_during_video_upload));
    }


    private void hideProcessing() {
        NotificationManager notificationManager = 
                (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFY_ID);
        
    }

    /**
     * Ongoing notification with an indeterminate bar from setProgress(0, 0, true) and no
     * auto-cancel. It stays until hideProcessing cancels it or an error notification with the same
     * id replaces it.
     */
    private void displayProcessing() {
        NotificationManager notificationManager = 
                (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        Bitmap largeIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.image_website);

        Bitmap wearIcon = null;

        // The wearable background is optional. An OutOfMemoryError while decoding it only leaves
        // it out.
        try {
            wearIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.image_not_connected);
        } catch(OutOfMemoryError e) {
        }

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this).setAutoCancel(false)
                .setSmallIcon(R.drawable.tw__login_btn).setLargeIcon(largeIcon).setGroup("TSU_NOTIFS")
                .setGroupSummary(true).setProgress(0, 0, true);
        
        if (wearIcon != null) {
            mBuilder.extend(new NotificationCompat.WearableExtender().setBackground(wearIcon));
        }
        
        String ticker = "Video Uploading";
        String message = "Upload in progress";

        inboxStyle.setBigContentTitle(ticker);
        inboxStyle.setSummaryText(message);
        mBuilder.setContentTitle(ticker).setContentText(message);
        
        notificationManager.notify(NOTIFY_ID,mBuilder.build());
        
    }

    private void displayErrorWithText(String text) {
        NotificationManager notificationManager = 
                (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        Bitmap largeIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.image_website);

        Bitmap wearIcon = null;

        try {
            
            wearIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.image_not_connected);
        } catch(OutOfMemoryError e) {
        }

        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        // Auto-cancel lets the user dismiss the error by tapping it.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this).setAutoCancel(true)
                .setSmallIcon(R.drawable.tw__login_btn).setLargeIcon(largeIcon).setGroup("TSU_NOTIFS")
                .setGroupSummary(true);
        if (wearIcon != null) {
            mBuilder.extend(new NotificationCompat.WearableExtender().setBackground(wearIcon));
        }
        inboxStyle.setBigContentTitle(text);


        notificationManager.notify(NOTIFY_ID,mBuilder.setContentText(text).setStyle(inboxStyle).build());
    }

    private void cropCenter(String pathVideo){

        // Width and height come from the file's metadata. Integer.valueOf throws
        // NumberFormatException on a missing or non-numeric value, which ends the run as a failed
        // treatment.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(pathVideo);

        //récupère la hauteur de la vidéo
        int height;
        int width;
        try {
            height = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            width = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
        } catch (NumberFormatException e) {
            System.out.println("___FFMPEG____errormetadata___"+e.getMessage());
            mVideoOut = null;
            mIsCropFinish = true;
            return;
        }

        // The output path is set before FFmpeg starts, so later failure callbacks can clear it.
        mVideoOut = VideoUtils.generateNewVideoPathFile();

        final String cmdCrop = VideoUtils.generateFFMPEGCommandForCropCenter(pathVideo, mVideoOut, width, height);

        final FFmpeg ffmpeg = FFmpeg.getInstance(this);

        try {

            // The crop is launched from the load handler's onFinish. The load onFailure only nulls
            // mVideoOut, so the worker later reports a failed treatment.
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {

                @Override
                public void onStart() {
                    System.out.println("___FFMPEG____startload___");
                }

                @Override
                public void onFailure() {
                    mVideoOut = null;
                    System.out.println("___FFMPEG____failload___");
                }

                @Override
                public void onSuccess() {
                    System.out.println("___FFMPEG____successload___");
                }

                @Override
                public void onFinish() {
                    try {
                        ffmpeg.execute(cmdCrop, new ExecuteBinaryResponseHandler() {
                            @Override
                            public void onStart() {
                                System.out.println("___FFMPEGCROP____start___");
                            }

                            @Override
                            public void onProgress(String message) {
                                System.out.println("___FFMPEGCROP____progress___"+message);
                            }

                            @Override
                            public void onFailure(String message) {
                                mVideoOut = null;
                                System.out.println("___FFMPEGCROP____failure___"+message);
                            }

                            @Override
                            public void onSuccess(String message) {
                                System.out.println("___FFMPEGCROP____success___"+message);
                            }

                            @Override
                            public void onFinish() {
                                // On a normal run, this callback is what releases the waiting
                                // worker thread.
                                mIsCropFinish = true;
                                System.out.println("___FFMPEGCROP____finish___");
                            }
                        });
                    } catch (FFmpegCommandAlreadyRunningException e) {
                        System.out.println("___FFMPEGCROP____error___"+e.getMessage());
                        mVideoOut = null;
                        mIsCropFinish = true;
                    }
                }
            });

        } catch (FFmpegNotSupportedException e) {
            System.out.println("___FFMPEG____errorload___"+e.getMessage());
            mVideoOut = null;
            mIsCropFinish = true;
        }
    }
}
