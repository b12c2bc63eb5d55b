package com.fennera.tsu.shared;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.text.method.MovementMethod;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fennera.tsu.R;
import com.fennera.tsu.activities.BaseActivity;
import com.fennera.tsu.activities.RightPanelActivity;
import com.fennera.tsu.activities.TopToolBarBaseActivity;
import com.fennera.tsu.activities.WebViewActivity;
import com.fennera.tsu.activities.profile.ProfileNewActivity;
import com.fennera.tsu.dao.Comment;
import com.fennera.tsu.dao.FeedItem;
import com.fennera.tsu.dao.LinkPreview;
import com.fennera.tsu.dao.Reply;
import com.fennera.tsu.dao.Shrinkable;
import com.fennera.tsu.jaqen.Jaqen;
import com.fennera.tsu.views.ExpandableLinkTextView;
import com.fennera.tsu.views.LinkEnableTextView;
import com.fennera.tsu.views.LinkTouchMovementMethod;
import com.fennera.tsu.views.ProfileImageView;
import com.fennera.tsu.views.listener.TextLinkClickListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    private static final long _A_SECOND = 1000L;
    private static final long _A_MINUTE = _A_SECOND * 60;
    private static final long _AN_HOUR = _A_MINUTE * 60;
    private static final long _A_DAY = _AN_HOUR * 24;
    private static final long _A_WEEK = _A_DAY * 7;
    private static final long _A_MONTH = _A_DAY * 30;
    private static final long _A_YEAR = _A_DAY * 365;
    public static final int MAX_POST_FEED = 250;
    public static final int REQUIRED_SIZE = 500;
    public static final String dirCompress = "/Android/data/com.fennera.tsu/compress/";
    static String[] blacklist = {"com.fennera.tsu", "com.fennera.tsu.integration", "com.fennera.tsu.stagging"};

    public static String getTimeAgo(long time, Context ctx) {
        if (time < 1000000000000L) {
            time *= _A_SECOND;
        }

        long now = System.currentTimeMillis();
        if (time > now) {
            return ctx.getString(R.string.just_now);
        }


        return "" + DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), 0, DateUtils.FORMAT_ABBREV_RELATIVE);
    }


    public static String getPresentableDate(String date) {
        try {
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date parsed = dateFormat.parse(date);
            cal.setTime(parsed);
            java.text.DateFormat longDateFormat = java.text.DateFormat.getDateInstance(java.text.DateFormat.LONG, Locale.getDefault());
            date = longDateFormat.format(cal.getTime());
        } catch (ParseException ex) {
        }
        return date;
    }

    public static String getPresentableDate(Calendar c) {
        java.text.DateFormat dateFormat = java.text.DateFormat.getDateInstance(java.text.DateFormat.LONG, Locale.getDefault());
        return dateFormat.format(c.getTime());
    }

    public static void setImageUser(Context context, View view, String urlProfilePicture) {
        setImageUser(context, view, 0, urlProfilePicture, false, 0);
    }

    private static int SIZE_IMG_BIG = 200;
    private static int SIZE_IMG_SMALL = 100;

    public static void setImageUser(Context context, View view, String urlProfilePicture, boolean is_big, int placeholder) {
        setImageProfile(context, view, 0, urlProfilePicture, is_big, placeholder);
    }

    public static void setImageUser(final Context context, final View view, final int verified_status, final String urlProfilePicture, final boolean is_big, final int placeholder) {
        setImageProfile(context, view, verified_status, urlProfilePicture, is_big, placeholder);
    }

    public static void setImageGroup(final Context context, final ImageView view, final String urlGroup, final boolean is_big, final int placeholder) {
        Jaqen.with(context).load(urlGroup).placeholder(placeholder).maxSize(is_big ? SIZE_IMG_BIG : SIZE_IMG_SMALL,
                is_big ? SIZE_IMG_BIG : SIZE_IMG_SMALL).rounded().setHighPriroty(true).errorImage(R.drawable.group_placeholder).into(view);
    }

    public static void setImageProfile(final Context context, final View view, final int verified_status, final String urlGroup, final boolean is_big, final int placeholder) {
        ImageView big_view = null;
        if (view instanceof ImageView) {
            big_view = ((ImageView) view);
        } else if (view instanceof ProfileImageView) {
            big_view = ((ProfileImageView) view).getProfile();
            if (verified_status == 3) {
                ((ProfileImageView) view).getCheck().setVisibility(View.VISIBLE);
                ((ProfileImageView) view).getCheck().setImageResource(R.drawable.image_admin);
            } else if (verified_status == 2) {
                ((ProfileImageView) view).getCheck().setVisibility(View.VISIBLE);
                ((ProfileImageView) view).getCheck().setImageResource(R.drawable.image_charity);
            } else if (verified_status == 1) {
                ((ProfileImageView) view).getCheck().setVisibility(View.VISIBLE);
                ((ProfileImageView) view).getCheck().setImageResource(R.drawable.image_verified);
            } else {
                ((ProfileImageView) view).getCheck().setVisibility(View.GONE);
            }
        }
        if (big_view != null && context != null && context.getApplicationContext() != null) {
            if (isValidImageUrl(urlGroup)) {
                Jaqen.with(context).load(is_big ? Utils.highProfilePicResolution(urlGroup) : Utils.lowPicResolution(urlGroup))
                        .imgLowResolution(is_big ? Utils.lowPicResolution(urlGroup) : null).placeholder(placeholder).maxSize(is_big ? SIZE_IMG_BIG : SIZE_IMG_SMALL,
                        is_big ? SIZE_IMG_BIG : SIZE_IMG_SMALL).circle().setHighPriroty(true).errorImage(R.drawable.user).into(big_view);
            } else {
                big_view.setImageResource(R.drawable.user);
            }
        }
    }

    public static void showSnackFromTop(final TextView v, String text) {
        v.setText(text);
        v.setVisibility(View.VISIBLE);
        v.setTranslationY(-v.getHeight());
        v.post(new Runnable() {
            @Override
            public void run() {
                v.animate().setDuration(400)
                        .translationY(0);
            }
        });
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                v.animate().setDuration(400)
                        .translationY(-v.getHeight());
            }
        });

    }

    public static void setImage(final Context context, final ImageView profilePic, String urlPicture, int placeHolder) {
        setImage(context, profilePic, urlPicture, placeHolder, null);
    }

    public static void setImage(final Context context, final ImageView profilePic, String urlPicture, int placeholder, Jaqen.RequestCallback listener) {
        if (!isValidImageUrl(urlPicture)) {
            urlPicture = "drawable://" + placeholder;
        }
        if (context != null) {
            Jaqen.with(context).load(urlPicture).listener(listener).into(profilePic);
        }
    }

    public static void watchYoutubeVideo(Context context, String id) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + id));
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://www.youtube.com/watch?v=" + id));
            context.startActivity(intent);
        }
    }

    public static boolean isValidImageUrl(String url) {

        if (url != null && !"null".equals(url) && !url.startsWith("/") && (url.startsWith("http") || url.startsWith("file"))) {
            return true;
        } else
            return false;
    }

    public static void addLinkContent(final ExpandableLinkTextView parent, String user, String filesLinks, final boolean collapse, final boolean isWhite, final Shrinkable item) {
        if (parent != null && parent.getContext() != null && parent.getContext() instanceof BaseActivity) {
            final LinkEnableTextView tv = parent.content;
            tv.setOnTextLinkClickListener(new TextLinkClickListener() {
                @Override
                public void onTextLinkClick(View textView, String clickedString) {
                    if (clickedString.startsWith("@")) {
                        ((BaseActivity) parent.getContext()).startActivitySliding(new Intent(tv.getContext(), ProfileNewActivity.class).putExtra("username", clickedString.replace("@", "")));
                    } else if (clickedString.startsWith("#")) {
                        ((BaseActivity) parent.getContext()).startActivitySliding(new Intent(tv.getContext(), RightPanelActivity.class).putExtra("type", RightPanelActivity.TYPE_SREEN_SIMPLE.HASH_TAGS).putExtra("hashtag", clickedString.replace("#", "")));
                    } else if ((clickedString.toLowerCase().startsWith("http") || clickedString.toLowerCase().startsWith("www"))) {
                        SessionData.getInstance(tv.getContext()).setCurrentUrl(clickedString);
                        ((BaseActivity) parent.getContext()).startActivitySliding(new Intent(tv.getContext(), WebViewActivity.class));
                    }
                }
            });
            tv.gatherLinksForText(user, filesLinks, isWhite);
            if (isWhite) {
                tv.setLinkTextColor(tv.getResources().getColor(R.color.text_green));
            } else {
                tv.setLinkTextColor(tv.getResources().getColor(R.color.white));
            }
            MovementMethod m = tv.getMovementMethod();
            if ((m == null) || !(m instanceof LinkTouchMovementMethod)) {
                if (tv.getLinksClickable()) {
                    tv.setMovementMethod(LinkTouchMovementMethod.getInstance());
                }
            }
            parent.post(new Runnable() {
                @Override
                public void run() {
                    parent.setText(collapse, item);
                }
            });
        }
    }


    private static float height = -1;

    public static float getHeightScreen(Context context) {
        if (height == -1) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            height = size.y;
        }
        return height;
    }

    public static void setSubTitle(TextView tv, LinkPreview link) {
        if (link != null && link.getLink_description() != null && !link.getLink_description().isEmpty() && link.getLink_title() != null && !link.getLink_title().isEmpty() && link.getLink() != null) {
            tv.setText(Html.fromHtml((link.getLink_title() + "<br/><small><font color=\"#1abc9c\">" + Utils.getDomainName(link.getLink()) + "</font></small>")));
        } else if (link != null && link.getLink() != null) {
            tv.setText(Html.fromHtml(("<small><font color=\"#1abc9c\">" + Utils.getDomainName(link.getLink()) + "</font></small>")));
        }
    }

    public static String getDomainName(String url) {
        URI uri = null;
        try {
            if (url != null) {
                uri = new URI(url);
                String domain = uri.getHost();
                if (domain != null)
                    url = domain;
            }
        } catch (URISyntaxException e) {
        }
        return url;
    }

    public static void addLinkContentSimple(final Activity activity, final LinkEnableTextView tv, final String bodyUser, final String user, String content, String mentions, boolean isWhite) {

        tv.setOnTextLinkClickListener(new TextLinkClickListener() {
            @Override
            public void onTextLinkClick(View textView, String clickedString) {
                if (activity != null) {
                    if (clickedString.equals(user)) {
                        ((BaseActivity) activity).startActivitySliding(new Intent(tv.getContext(), ProfileNewActivity.class).putExtra("username", bodyUser));
                    } else if (clickedString.startsWith("@")) {
                        ((BaseActivity) activity).startActivitySliding(new Intent(tv.getContext(), ProfileNewActivity.class).putExtra("username", clickedString.replace("@", "")));
                    } else if (clickedString.startsWith("#")) {
                        ((BaseActivity) activity).startActivitySliding(new Intent(tv.getContext(), RightPanelActivity.class).putExtra("type", RightPanelActivity.TYPE_SREEN_SIMPLE.HASH_TAGS).putExtra("hashtag", clickedString.replace("#", "")));
                    } else if ((clickedString.startsWith("http") || clickedString.startsWith("www"))) {
                        SessionData.getInstance(tv.getContext()).setCurrentUrl(clickedString);
                        ((BaseActivity) activity).startActivitySliding(new Intent(tv.getContext(), WebViewActivity.class));
                    }
                }
            }
        });
        tv.gatherLinksForText(user, content, mentions, isWhite);
        tv.setLinkTextColor(tv.getResources().getColor(R.color.tsu_color));
        if (isWhite) {
            tv.setLinkTextColor(tv.getResources().getColor(R.color.tsu_color));
        } else {
            tv.setLinkTextColor(tv.getResources().getColor(R.color.tsu_color));
        }


        MovementMethod m = tv.getMovementMethod();
        if ((m == null) || !(m instanceof LinkTouchMovementMethod)) {
            if (tv.getLinksClickable()) {
                tv.setMovementMethod(LinkTouchMovementMethod.getInstance());
            }
        }
    }


    public static void shareItem(Context context, FeedItem feedItem) {

        String url = context.getString(R.string.share_url) + feedItem.getUser().getUsername() + "/" + feedItem.getId();
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, url);
        sendIntent.setType("text/plain");
        context.startActivity(Utils.generateCustomChooserIntent(context, sendIntent, Utils.blacklist));

    }


    public static void showSnack(Context context, String message) {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showSnack(message);
        }
        if (context instanceof TopToolBarBaseActivity) {
            ((TopToolBarBaseActivity) context).showSnack(message);
        }
    }

    public static void showProgress(Context context) {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).showProgress();
        }
        if (context instanceof TopToolBarBaseActivity) {
            ((TopToolBarBaseActivity) context).showProgress();
        }
    }

    public static void hideProgress(Context context) {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).hideProgress();
        }
        if (context instanceof TopToolBarBaseActivity) {
            ((TopToolBarBaseActivity) context).hideProgress();
        }
    }


    public static void trackGA(Context context, String category, String action, String label) {
        if (context instanceof BaseActivity) {
            ((BaseActivity) context).trackGA(category, action, label);
        }
        if (context instanceof TopToolBarBaseActivity) {
            ((TopToolBarBaseActivity) context).trackGA(category, action, label);
        }
    }

    /**
     * Intent chooser with blacklist
     */
    private static Intent generateCustomChooserIntent(Context context, Intent prototype, String[] forbiddenChoices) {
        List<Intent> targetedShareIntents = new ArrayList<Intent>();
        List<HashMap<String, String>> intentMetaInfo = new ArrayList<HashMap<String, String>>();
        Intent chooserIntent;

        Intent dummy = new Intent(prototype.getAction());
        dummy.setType(prototype.getType());
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(dummy, 0);

        if (!resInfo.isEmpty()) {
            for (ResolveInfo resolveInfo : resInfo) {
                if (resolveInfo.activityInfo == null || Arrays.asList(forbiddenChoices).contains(resolveInfo.activityInfo.packageName))
                    continue;

                HashMap<String, String> info = new HashMap<String, String>();
                info.put("packageName", resolveInfo.activityInfo.packageName);
                info.put("className", resolveInfo.activityInfo.name);
                info.put("simpleName", String.valueOf(resolveInfo.activityInfo.loadLabel(context.getPackageManager())));
                intentMetaInfo.add(info);
            }

            if (!intentMetaInfo.isEmpty()) {
                // sort by app label
                Collections.sort(intentMetaInfo, new Comparator<HashMap<String, String>>() {
                    @Override
                    public int compare(HashMap<String, String> map, HashMap<String, String> map2) {
                        return map.get("simpleName").compareTo(map2.get("simpleName"));
                    }
                });

                // create the custom intent list
                for (HashMap<String, String> metaInfo : intentMetaInfo) {
                    Intent targetedShareIntent = (Intent) prototype.clone();
                    targetedShareIntent.setPackage(metaInfo.get("packageName"));
                    targetedShareIntent.setClassName(metaInfo.get("packageName"), metaInfo.get("className"));
                    targetedShareIntents.add(targetedShareIntent);
                }

                chooserIntent = Intent.createChooser(targetedShareIntents.remove(targetedShareIntents.size() - 1), context.getString(R.string.share_via));
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[0]));
                return chooserIntent;
            }
        }

        chooserIntent = Intent.createChooser(prototype, context.getString(R.string.share_via));
        return chooserIntent;
    }

    public static String decodeUTF8(String data) {
        if (data != null && data.getBytes() != null) {
            try {
                String utf8Text = new String(data.getBytes(), "UTF-8");
                data = Html.fromHtml(utf8Text).toString();
            } catch (UnsupportedEncodingException e) {
                data = "";
            }
        } else {
            data = "";
        }
        return data;
    }

    public static String unicodeEscaped(char ch) {
        if (ch < 0x10)
            return "\\u000" + Integer.toHexString(ch);
        else if (ch < 0x100)
            return "\\u00" + Integer.toHexString(ch);
        else if (ch < 0x1000)
            return "\\u0" + Integer.toHexString(ch);
        return "\\u" + Integer.toHexString(ch);
    }

    public static String getCurrentTimeStamp() {
        SimpleDateFormat sdfDate = new SimpleDateFormat(
                "yyyyMMdd");
        Date now = new Date();
        String strDate = sdfDate.format(now);
        return strDate;
    }


    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return Formatter.formatIpAddress(inetAddress.hashCode());
                    }
                }
            }
        } catch (SocketException ex) {
        }
        return null;
    }

    private static String[] suffixes = {"K", "M", "B", "T"};

    public static String coolFormat(double n, int iteration) {
        String s = "";
        if (n < 1000)
            s = "" + (int) (n);
        else {
            double d = ((long) n / 100) / 10.0;
            boolean isRound = (d * 10) % 10 == 0;//true if the decimal part is equal to 0 (then it's trimmed anyway)
            s = (d < 1000 ?
                    ((d > 99.9 || isRound || (!isRound && d > 9.99) ?
                            (int) d * 10 / 10 : d + "")
                            + "" + suffixes[iteration])
                    : coolFormat(d, iteration + 1));
        }
        return s;
    }

    public static void growNetwork(Context context) {
        String text = context.getString(R.string.grow_network_text).replace("{0}", SessionData.getInstance(context).getPreference("full_name")).replace("{1}", SessionData.getInstance(context).getPreference("username")).replace("{2}", SessionData.getInstance(context).getPreference("username"));
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.setType("text/plain");
        context.startActivity(Utils.generateCustomChooserIntent(context, sendIntent, blacklist));
    }

    public static void growNetworkSMS(Context context, String phoneNumber) {
        String text = context.getString(R.string.grow_network_text).replace("{0}", SessionData.getInstance(context).getPreference("full_name")).replace("{1}", SessionData.getInstance(context).getPreference("username")).replace("{2}", SessionData.getInstance(context).getPreference("username"));
        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        sendIntent.setData(Uri.parse("sms:" + phoneNumber));
        sendIntent.putExtra("sms_body", text);
        context.startActivity(sendIntent);
    }

    public static void growNetworkEmail(Context context, String email) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("mailto:");
        buffer.append(email);
        buffer.append("?subject=");
        buffer.append(context.getString(R.string.join_me_on_tsu));
        buffer.append("&body=");
        buffer.append(context.getString(R.string.grow_network_text).replace("{0}",
                SessionData.getInstance(context)
                        .getPreference("full_name")).replace(
                "{1}",
                SessionData.getInstance(context).getPreference(
                        "username")).replace("{2}",
                SessionData.getInstance(context).getPreference(
                        "username")));
        String uriString = buffer.toString().replace(" ", "%20");
        context.startActivity(Intent.createChooser(
                new Intent(Intent.ACTION_SENDTO, Uri.parse(uriString)),
                "Send email..."));
    }

    public static File getFileFromBitmpap(Bitmap bm, boolean cover) {
        File file = null;
        if (bm == null) {
            file = null;
        } else {
            Bitmap resized = getResizedBitmap(bm, 1080);
            File dir = new File(Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + dirCompress);
            if (!dir.exists())
                dir.mkdirs();

            file = new File(dir, cover ? "a" + "cover.png" : "a" + ".png");
            if (file.exists())
                file.delete();
            try {
                file.createNewFile();
                FileOutputStream out = new FileOutputStream(file);
                resized.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
            } catch (IOException e) {
            }

        }
        return file;
    }

    public static Bitmap getResizedBitmap(Bitmap bm, int width) {

        int Threshold = width;
        int Original_Width = bm.getWidth();
        int Original_Height = bm.getHeight();

        if (Original_Width >= Threshold) {
            int newWidth = Threshold;

            int newHeight = (int) (Original_Height / ((float) Original_Width / (float) Threshold));

            float scaleWidth = ((float) newWidth) / Original_Width;
            float scaleHeight = ((float) newHeight) / Original_Height;
            // CREATE A MATRIX FOR THE MANIPULATION
            Matrix matrix = new Matrix();
            // RESIZE THE BIT MAP
            matrix.postScale(scaleWidth, scaleHeight);

            // "RECREATE" THE NEW BITMAP
            Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0,
                    Original_Width, Original_Height, matrix, false);
            return resizedBitmap;

        } else {
            return bm;
        }
    }

    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int heightRatio = height / 2;
            final int widthRatio = width / 2;

            // Largest power of 2 that keeps both halved dimensions above the
            // requested height and width.
            while (heightRatio / inSampleSize > reqHeight
                    && widthRatio / inSampleSize > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    @Nullable
    public static Bitmap decodeUri(@NotNull final Context context, @Nullable Uri selectedImage) {

        Bitmap b = null;
        if (selectedImage !=null) {
            // Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            try {
                BitmapFactory.decodeStream(context.getContentResolver()
                        .openInputStream(selectedImage), null, o);
            } catch (FileNotFoundException e) {
                showSnack(context, context.getString(R.string.unable_reach_media));
            } catch (OutOfMemoryError e) {
                showSnack(context, context.getString(R.string.file_too_big));
                return b;
            }

            // Find the correct scale value. It should be the power of 2.
            o.inSampleSize = calculateInSampleSize(o, REQUIRED_SIZE, REQUIRED_SIZE);

            // Decode with inSampleSize
            o.inJustDecodeBounds = false;
            o.inPreferredConfig = Bitmap.Config.RGB_565;
            Bitmap bm = null;
            try {
                bm = BitmapFactory.decodeStream(context.getContentResolver()
                        .openInputStream(selectedImage), null, o);
            } catch (FileNotFoundException e) {
                showSnack(context, context.getString(R.string.unable_reach_media));
            }
            if (bm != null) {
                Matrix matrix = new Matrix();
                matrix.setRotate(getOrientation(context, selectedImage), (float) bm.getWidth() / 2, (float) bm.getHeight() / 2);
                b = Bitmap.createBitmap(bm, 0, 0, o.outWidth, o.outHeight, matrix, true);
            }
        }
        return b;
    }

    public static int getOrientation(Context context, Uri photoUri) {
        Cursor cursor = null;
        int orientation = 0;
        try {
            cursor = context.getContentResolver().query(
                    photoUri,
                    new String[]{"orientation"},
                    null, null, null);
            if (cursor != null) {

                if (cursor.getCount() != 1) {
                    return 0;
                }
                cursor.moveToFirst();
                return cursor.getInt(0);
            } else {
                try {
                    ExifInterface ei = new ExifInterface(photoUri.getPath());

                    String orientString = ei.getAttribute(ExifInterface.TAG_ORIENTATION);
                    int exifOrientation = orientString != null ? Integer.parseInt(orientString) : ExifInterface.ORIENTATION_NORMAL;

                    int rotationAngle = 0;
                    if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) rotationAngle = 90;
                    if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) rotationAngle = 180;
                    if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270)
                        rotationAngle = 270;
                    return rotationAngle;

                } catch (IOException ioe) {

                }
            }
        } catch (RuntimeException ex) {
            // Gracefully handle the exception and return 0;
            // the orientation of the bitmap will not be changed.
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return orientation;
    }

    public static void showError(Context context, VolleyError error) {
        try {
            if (context != null && error != null) {
                String responseBody = new String(error.networkResponse.data, "utf-8");
                JSONObject jsonObject = new JSONObject(responseBody);
                if (jsonObject.has("error") && jsonObject.has("message")) {
                    if (jsonObject.optBoolean("error") && "".equals(jsonObject.optString("message"))) {
                        Utils.showSnack(context, context.getString(R.string.sorry_something_is_wrong));
                    } else if (jsonObject.optString("message") != null && !"".equals(jsonObject.optString("message"))) {
                        Utils.showSnack(context, jsonObject.optString("message"));
                    }
                }
            }
        } catch (JSONException e) {
        }catch(Exception r){

        }
    }

    public static boolean showError(Context context, JSONObject jsonObject) {
        boolean isError = false;
        if(context!=null && jsonObject!=null && jsonObject.has("error") && jsonObject.has("message")){
            isError = true;
            if(jsonObject.optString("message") != null && !"".equals(jsonObject.optString("message"))){
                Utils.showSnack(context,jsonObject.optString("message"));
            }
        }
        return isError;
    }

    public static int getAge(String birthday) {
        int age = 0;
        if(birthday !=null && !"".equals(birthday)){
        Calendar dob = Calendar.getInstance();

        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            try {
                dob.setTime(formatter.parse(birthday));
            } catch (ParseException e) {
                return age;
            }

            Calendar today = Calendar.getInstance();

        age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);

        if (today.get(Calendar.MONTH) < dob.get(Calendar.MONTH)) {
            age--;
        } else {
            if (today.get(Calendar.MONTH) == dob.get(Calendar.MONTH) &&
                    today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH)) {
                age--;
            }
        }
        }
        return age;
    }

    public static String getVersionApp(Context context){
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }
    public static void sendMailSupport(Activity context,String text,boolean isBeta){
        String release = Build.VERSION.RELEASE;
        String devicedetails=Build.MANUFACTURER+" - "+Build.MODEL;
        String appVersion = context.getPackageName();
        try{
            PackageInfo info = context.getPackageManager().getPackageInfo(appVersion, 0);
            appVersion = info.versionName;
        }catch(PackageManager.NameNotFoundException e){
            appVersion = context.getString(R.string.cant_read_app_version);
        }
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto", isBeta? context.getString(R.string.support_beta_email):context.getString(R.string.tsu_support_email), null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, (isBeta?"Beta - ":"") + context.getString(R.string.tsu_support_subject));
        emailIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.tsu_support_content).replace("{5}",text).replace("{0}",release).replace("{1}",appVersion).replace("{2}",devicedetails));
        context.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.send_email)));
    }
    public static void sendSMS(Activity context,String text){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.setType("text/plain");
        context.startActivity(Utils.generateCustomChooserIntent(context, sendIntent, blacklist));
        context.onBackPressed();
    }

    public static String lowPicResolution(String url){
        if((url.contains("https://s3.")||url.contains("https://cdn-2"))&&url.contains("/large/")){
            url = url.replace("/large/","/square/").replace(".png",".jpg").replace(".jpeg",".jpg");
        }
        if((url.contains("https://s3.")||url.contains("https://cdn-2"))&&url.contains("/original/")){
            url = url.replace("/original/","/square/").replace(".jpeg",".jpg");
        }
        return url;
    }

    public static String optimizePicLarge(String url){
        if ((url.contains("https://s3.") || url.contains("https://cdn-2")) && url.contains("/original/")) {
            url = url.replace("/original/", "/large/").replace(".jpeg", ".jpg");
        }
        return url;
    }

    public static String highProfilePicResolution(String url){
        if(url == null){
            return null;
        }
        if (url.contains("https://s3.") && url.contains("/original/")) {
            url = url.replace("/square/", "/original/").replace(".jpeg", ".jpg");
        }
        return url;
    }

    public static String highGroupPicResolution(String url){
        if(url == null){
            return null;
        }
        if (url.contains("https://s3.") && url.contains("/large/")) {
            url = url.replace("/square/", "/large/").replace(".png", ".jpg").replace(".jpeg", ".jpg");
        }
        return url;

    }
    public static boolean hasGingerbread(){
            return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD;
    }
    public static boolean hasHoneycomb(){
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB;
    }
    public static boolean hasHoneycombMR1(){
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1;
    }
    public static boolean hasICS(){
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static RoundedBitmapDrawable getRoundedBitmap(Context context, Bitmap srcBmp, boolean isCircle){
        Bitmap dstBmp ;

        if (srcBmp.getWidth() >= srcBmp.getHeight()){

            dstBmp = Bitmap.createBitmap(
                    srcBmp,
                    srcBmp.getWidth()/2 - srcBmp.getHeight()/2,
                    0,
                    srcBmp.getHeight(),
                    srcBmp.getHeight()
            );

        }else{

            dstBmp = Bitmap.createBitmap(
                    srcBmp,
                    0,
                    srcBmp.getHeight()/2 - srcBmp.getWidth()/2,
                    srcBmp.getWidth(),
                    srcBmp.getWidth()
            );
        }

        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), dstBmp);
        roundedBitmapDrawable.setCornerRadius(
                isCircle ?
                        context.getResources().getDimensionPixelSize(R.dimen.profile_big)*2 :
                        context.getResources().getDimensionPixelSize(R.dimen.group_square_round_big));
        roundedBitmapDrawable.setAntiAlias(true);
        return roundedBitmapDrawable;
    }
    public static String getCountryCallingCode(Context context, String code) {
        String simCountryIso = "";
        String callingCode = "";
        if(code==null){
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            simCountryIso= manager.getSimCountryIso().toUpperCase();
            String[] countries= context.getResources().getStringArray(R.array.countries_code);
            for(int i=0;i<countries.length;i++){
                String[] parts=countries[i].split("\\)");
                if(parts[1].trim().equals(simCountryIso.trim())){
                    callingCode=parts[0].substring(parts[0].indexOf("+"), parts[0].length());
                    break;
                }
            }
            if (callingCode == null || callingCode.isEmpty()) {
        return "+1";
    } else {
        return callingCode;
    }
        }
        int positionOfPlus = code.indexOf("+");
        return code.substring(positionOfPlus,code.length() - 3);
    }


    public enum CommentComparator implements Comparator<Comment> {
        DATE_SORT {
            public int compare(Comment o1, Comment o2){
                 return o1.getTimestamp().compareTo(o2.getTimestamp());

            }

        };

        public static Comparator<Comment> decending(final Comparator<Comment> other) {
            return new Comparator<Comment>() {
                public int compare(Comment o1, Comment o2){
                    return -1 * other.compare(o1, o2);
                }
            };
        }

        public static Comparator<Comment> ascending(final Comparator<Comment> other) {
            return new Comparator<Comment>() {
                public int compare(Comment o1, Comment o2){
                    return -1 * other.compare(o2, o1);
                }
            };
        }

        public static Comparator<Comment> getComparator(final CommentComparator... multipleOptions){
            return new Comparator<Comment>(){
                public int compare(Comment o1, Comment o2){
                    for (CommentComparator option : multipleOptions){
                        int result = option.compare(o1, o2);
                        if (result != 0) {
                            return result;
                        }
                    }
                    return 0;
                }
            };
        }

    }
    public enum ReplyComparator implements Comparator<Reply> {

        DATE_SORT {
            public int compare(Reply o1, Reply o2){
                return o1.getTimestamp().compareTo(o2.getTimestamp());

            }

        };

        public static Comparator<Reply> decending(final Comparator<Reply> other) {
            return new Comparator<Reply>() {
                public int compare(Reply o1, Reply o2){
                    return -1 * other.compare(o1, o2);
                }
            };
        }

        public static Comparator<Reply> ascending(final Comparator<Reply> other) {
            return new Comparator<Reply>() {
                public int compare(Reply o1, Reply o2){
                    return -1 * other.compare(o2, o1);
                }
            };
        }

        public static Comparator<Reply> getComparator(final ReplyComparator... multipleOptions){
            return new Comparator<Reply>(){
                public int compare(Reply o1, Reply o2){
                    for (ReplyComparator option : multipleOptions){
                        int result = option.compare(o1, o2);
                        if (result != 0) {
                            return result;
                        }
                    }
                    return 0;
                }
            };
        }

    }

}
