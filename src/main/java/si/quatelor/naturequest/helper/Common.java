/*
 * Shared static helpers for the app's screens: server endpoint constants, an on-device image cache
 * in internal storage, map-marker drawables looked up by resource name, distance text,
 * connectivity and location checks, file sizing and deletion, popup animations, and preference
 * flags. Cached images are stored flat in the app files directory under a name built from the last
 * two URL path segments, so saveImage, loadImage and deleteImage find the same file only when
 * given the same URL. Per-mission content is read from a subfolder named by the mission number,
 * which loadImageFromFolder and getFileSizeMB both rely on. resetApp wipes that whole files
 * directory and the PREFERENCE_NAME preferences, which also hold the flag written by
 * saveDidDeleteResourcessSpecialCase. Most helpers catch every exception and return null, false,
 * zero or an empty string instead of throwing.
 */
package si.quatelor.naturequest.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import si.quatelor.naturequest.model.Settings;

/**
 * Holds only static members and no instance state, so it is used without creating an instance.
 */
public class Common {


    /**
     * downloadImage prepends this to relative image paths, and loadImageFromFolder replaces it
     * with a mission number to map a full URL onto a local path.
     */
    public static final String WEB_PREFIX = "https://app.questservice.example";
    public static final String URL_UPDATE = "https://www.questservice.example/app/lastupdate.php";
    public static final String URL_QUESTS = "https://app.questservice.example/api/missions"; // download all quests
    public static final String URL_QUESTS_FRONT_WITH_ID = "https://app.questservice.example/front/mission/"; //download one quest
    public static final String URL_QUESTS_DOWNLOAD = "https://app.questservice.example/api/mission/"; //download one quest
    public static final String URL_QUEST_DOWNLOAD_PREVIEW = "https://app.questservice.example/api/preview/mission/"; //test one quest viewing
    public static final String URL_QUEST_FRONT_PREVIEW = "https://app.questservice.example/front/preview/code/"; //front veiwing
    public static final String URL_QUEST_ZIP_PREVIEW_FINISHED = "https://app.questservice.example/api/preview/downloaded/";
    public static final String URL_QUESTS_ZIP =  "https://app.questservice.example/zip/";
    public static final String URL_QUESTS_ZIP_PREVIEW =  "https://app.questservice.example/preview/zip/";
    public static final String URL_CARDS =  "https://app.questservice.example/api/winning_cards";
    public static final String URL_CARDS_ZIP = "https://app.questservice.example/zip/winning_cards.zip";
    public static final String URL_MUSEUMS = "https://app.questservice.example/api/starting_points";
    public static final String URL_SYNC_DATA = "https://app.questservice.example/api/data";
    public static final String URL_REGISTER = "https://app.questservice.example/api/auth/signup";
    public static final String URL_LOGIN = "https://app.questservice.example/api/auth/login";
    public static final String URL_RATE_MISSION = "https://app.questservice.example/api/rate_mission";
    public static final String URL_RATE_MISSION_INFO = "https://app.questservice.example/api/rate_mission_info/";
    public static final String URL_LOGOUT = "https://app.questservice.example/api/auth/logout";
    public static final String URL_DELETE_USER = "https://app.questservice.example/api/delete_user";
    public static final String URL_QUEST_UNIQUE = "https://app.questservice.example/front/mission_unique/";
    public static final String URL_QUESTS_FRONT = "https://app.questservice.example/front/missions";
    public static final String URL_OPEN_STREET_MAP_COPYRIGHT = "http://www.openstreetmap.org/copyright";
    public static String updateDate;
    public static final String URL_VERSION_CHECK = "https://app.questservice.example/api/force_update";
    public static final String URL_FORGOTTEN_PASSWORD = "https://app.questservice.example/api/password/create";
    public static final String URL_POGOJI_UPORABE = "https://www.questservice.example/Privacy_Policy.pdf";


    public static final String KEY_QUESTS = "quests";
    public static final String KEY_MUSEUMS = "museums";

    public static final String OUTDOOR = "outdoor";
    public static final String INDOOR = "indoor";



    /**
     * Name of the one SharedPreferences file that resetApp clears and the special-case delete flag
     * methods read and write.
     */
    public static final String PREFERENCE_NAME = "SHQ-Preference-Name";

    //debugg
    private static final String TAG = "devtag Common class";
    private static final boolean DEBUG = false;


    public static void toast(Context context, String text) {
    }
    
    /**
     * A null text shows nothing. Toast display needs a thread with a Looper, normally the UI
     * thread.
     */
    public static void toastForUser(Context context, String text) {
        if (text == null) return;
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static void log(String tag, String text) {
    }

    /**
     * Opens a blocking network connection, so it must run off the main thread. Any failure,
     * including a null URL or a bad address, yields null. BitmapFactory also returns null when the
     * data is not a decodable image.
     */
    public static Bitmap downloadImage(String urlres) {


        Bitmap bm = null;
        try {
            // The check also matches "https". A relative path such as "/media/a.jpg" becomes
            // WEB_PREFIX followed by "/media/a.jpg".
            if (!urlres.startsWith("http"))
                urlres = WEB_PREFIX + urlres;
            log(TAG, "downloadingImage:" + urlres);
            URL url = new URL(urlres);
            try (InputStream input = url.openConnection().getInputStream()) {
                bm = BitmapFactory.decodeStream(input);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return bm;
    }

    /**
     * Writes the bitmap into the internal cache. The file name is derived from the decoded URL, so
     * loadImage and deleteImage must be given the same URL to find the file. Errors are swallowed,
     * and the caller gets no signal that nothing was saved.
     */
    public static void saveImage(Context context, Bitmap bitmap, String url) {

        try {
            String decodedUrl = urlDecode(url);
            String[] splt = decodedUrl.split("/");
            // For ".../media/quest7/pic.png" the name is "quest7-pic.png". A URL with fewer than
            // two segments throws an index exception, which is caught.
            String path = splt[splt.length - 2] + "-" + splt[splt.length - 1];
            File imageFile = new File(context.getFilesDir().getAbsolutePath() + "/" + path);
            // Removes a previous copy so the new image replaces it completely.
            if (imageFile.exists()) {
                boolean deleted = imageFile.delete();
                log(TAG, "delete:" + deleted + " " + imageFile.getAbsolutePath());
            }
            FileOutputStream fos = new FileOutputStream(imageFile);
            // The format follows the URL extension: ".png" keeps PNG, and anything else is written
            // as JPEG. PNG is lossless and ignores the quality value of 90.
            boolean isPng = decodedUrl.toLowerCase().endsWith(".png");
            Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
            if (isPng)
                format = Bitmap.CompressFormat.PNG;
            bitmap.compress(format, 90, fos);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverse of saveImage. It rebuilds the same "segment-segment" file name and returns null when
     * the file is missing or cannot be decoded.
     */
    public static Bitmap loadImage(Context context, String url) {
        try {
            String[] splt = urlDecode(url).split("/");
            String path = splt[splt.length - 2] + "-" + splt[splt.length - 1];
            path = context.getFilesDir().getAbsolutePath() + "/" + path;
            log(TAG, "loadImage:" + path);
            File imageFile = new File(path);
            if (!imageFile.exists()) {
                log(TAG, "loadImage not exists:" + path);
                return null;
            }
            try (FileInputStream input = new FileInputStream(imageFile)) {
                return BitmapFactory.decodeStream(input);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Removes the cached file that saveImage would have written for this URL. A missing file is
     * ignored.
     */
    public static void deleteImage(Context context, String url) {

        try {
            String[] splt = urlDecode(url).split("/");
            String path = splt[splt.length - 2] + "-" + splt[splt.length - 1];
            File imageFile = new File(context.getFilesDir().getAbsolutePath() + "/" + path);
            if (imageFile.exists())
                imageFile.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Reads an image from the subfolder named by the mission number misija, rather than from the
     * flat cache used by loadImage. It returns null if the file does not exist or cannot be read.
     */
    public static Bitmap loadImageFromFolder(Context context, int misija, String url) {
        try {
            String urlNovo = urlDecode(url);

            // For a full URL, the server prefix is swapped for the mission number. A relative path
            // gets "/" and the number in front, so "/media/x.jpg" with mission 12 resolves to the
            // files directory plus "/12/media/x.jpg".
            if (urlNovo.contains(Common.WEB_PREFIX))
                urlNovo = urlNovo.replace(Common.WEB_PREFIX, misija + "");
            else
                urlNovo = "/" + misija + urlNovo;
            String path = context.getFilesDir().getAbsolutePath() + urlNovo;
            log(TAG, "fullPath_created:" + path);

            File imageFile = new File(path);
            if (!imageFile.exists()) {
                log(TAG, "fileNotExists");
                return null;
            }
            log(TAG, "fileExists");
            try (FileInputStream input = new FileInputStream(imageFile)) {
                return BitmapFactory.decodeStream(input);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Returns an empty string when the GPS option in Settings is off, when either location is
     * null, or when any step throws. Callers can therefore show the result directly without
     * checks.
     */
    public static String getDistanceString(Context context, Location loc1, Location loc2) {
        String distanceString = "";
        try {

            Settings settings = Settings.getInstance(context);

            if (!settings.isGps()) {
                return distanceString;
            }
            if (loc1 == null || loc2 == null) {
                return distanceString;
            }

            float distance = loc1.distanceTo(loc2);

            String unit = "km";
            // A units setting of 0 means kilometres. Any other value switches to miles.
            if (settings.getUnits() != 0) {
                unit = "mi";
            }

            // Under 1 km one decimal is shown: 523 m gives "0.5 km", or 0.523 × 0.62137 ≈ "0.3
            // mi". From 1 km up the value is truncated to a whole number, so 2400 m gives "2 km"
            // or "1 mi". String.format uses the default locale, so the decimal separator can be a
            // comma.
            if (distance < 1000)
                distanceString = String.format("%.01f %s", ((settings.getUnits() == 0) ? (distance / 1000f) : ((distance / 1000f) * .62137)), unit);
            else
                distanceString = String.format("%d %s", (int) ((settings.getUnits() == 0) ? (distance / 1000f) : ((distance / 1000f) * .62137)), unit);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return distanceString;
    }

    /**
     * Distance in metres. -1 marks a missing location, so callers must test for a negative value
     * before using it.
     */
    public static float getDistance(Location loc1, Location loc2) {
        if (loc1 == null || loc2 == null) {
            return -1;
        }

        return loc1.distanceTo(loc2);
    }


    /**
     * Loads a drawable by building its resource name at run time. A name with no matching resource
     * makes getIdentifier return 0 and getDrawable throw, and that case and a null name both give
     * null.
     */
    public static Drawable getImageMark(Activity activity, String name) {
        try {
            // A name of "Red" looks up "drawable/krogec_red". The lower-casing matches Android's
            // lower-case resource names.
            String mDrawableName = "drawable/krogec_" + name.toLowerCase();
            int resID = activity.getResources().getIdentifier(mDrawableName, null, activity.getPackageName());
            return activity.getResources().getDrawable(resID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Fixed mipmap resource. It returns null only if that resource cannot be resolved.
     */
    public static Drawable getImagePinHome(Activity activity) {
        try {
            String mDrawableName = "mipmap/dom_black";
            int resID = activity.getResources().getIdentifier(mDrawableName, null, activity.getPackageName());
            return activity.getResources().getDrawable(resID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Resource name is "ptmp" plus the lower-cased name, with no separator.
     */
    public static Drawable getImagePin(Activity activity, String name) {
        try {
            String mDrawableName = "drawable/ptmp" + name.toLowerCase();
            int resID = activity.getResources().getIdentifier(mDrawableName, null, activity.getPackageName());
            return activity.getResources().getDrawable(resID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The three state variants share the "p" + name prefix and differ only in the suffix:
     * "_checked" here, "_completed" and "_locked" in the next two methods.
     */
    public static Drawable getImagePinCheckIn(Activity activity, String name) {
        try {
            String mDrawableName = "drawable/p" + name.toLowerCase() + "_checked";
            int resID = activity.getResources().getIdentifier(mDrawableName, null, activity.getPackageName());
            return activity.getResources().getDrawable(resID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    public static Drawable getImagePinCompleted(Activity activity, String name) {
        try {
            String mDrawableName = "drawable/p" + name.toLowerCase() + "_completed";
            int resID = activity.getResources().getIdentifier(mDrawableName, null, activity.getPackageName());
            return activity.getResources().getDrawable(resID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Despite the method name, this loads the "_locked" variant of the pin.
     */
    public static Drawable getImagePinSolved(Activity activity, String name) {
        try {
            String mDrawableName = "drawable/p" + name.toLowerCase() + "_locked";
            int resID = activity.getResources().getIdentifier(mDrawableName, null, activity.getPackageName());
            return activity.getResources().getDrawable(resID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Indoor pins append the lower-cased name directly to "map_indoor_pin", and the check-in
     * variant to "map_indoor_pin_checkin".
     */
    public static Drawable getImagePinIndoor(Activity activity, String name) {
        try {
            String mDrawableName = "drawable/map_indoor_pin" + name.toLowerCase();
            int resID = activity.getResources().getIdentifier(mDrawableName, null, activity.getPackageName());
            return activity.getResources().getDrawable(resID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Drawable getImagePinIndoorCheckIn(Activity activity, String name) {
        try {
            String mDrawableName = "drawable/map_indoor_pin_checkin" + name.toLowerCase();
            int resID = activity.getResources().getIdentifier(mDrawableName, null, activity.getPackageName());
            return activity.getResources().getDrawable(resID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Drawable getImagePinGray(Activity activity) {
        try {
            String mDrawableName = "drawable/pin_gray_nq";
            int resID = activity.getResources().getIdentifier(mDrawableName, null, activity.getPackageName());
            return activity.getResources().getDrawable(resID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * House marker named "h" plus the lower-cased name. Like the other lookups, it returns null
     * when no such drawable exists.
     */
    public static Drawable getImageHouse(Activity activity, String name) {
        try {
            String mDrawableName = "drawable/h" + name.toLowerCase();
            int resID = activity.getResources().getIdentifier(mDrawableName, null, activity.getPackageName());
            return activity.getResources().getDrawable(resID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Returns true when any one of Wi-Fi, mobile SUPL or ordinary mobile data is connected, so it
     * reports general connectivity rather than Wi-Fi alone. Each NetworkInfo may be null on
     * devices without that network type, hence the null checks.
     */
    public static boolean isWifi(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo mobileSuplNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_SUPL);
            NetworkInfo mobileNetwork = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (wifiNetwork != null && wifiNetwork.isConnected()) {
                return true;
            }

            if (mobileSuplNetwork != null && mobileSuplNetwork.isConnected()) {
                return true;
            }

            if (mobileNetwork != null && mobileNetwork.isConnected()) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Builds the same "segment-segment" cache path as saveImage, but splits the URL as given
     * without urlDecode. The two paths match only when decoding leaves the URL unchanged. It does
     * not check that the file exists.
     */
    public static File getFile(Context context, String url) {
        try {
            String[] splt = url.split("/");
            String imageFile = splt[splt.length - 2] + "-" + splt[splt.length - 1];
            imageFile = context.getFilesDir().getAbsolutePath() + "/" + imageFile;
            return new File(imageFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * After recycle the bitmap must not be drawn or read again, because using a recycled bitmap
     * throws. A null bitmap is skipped.
     */
    public static void freeMemmory(Bitmap bitmap) {
        try {
            if (bitmap != null) {
                try {
                    bitmap.recycle();
                } catch (Exception e) {
                    exception(e);
                }
            }
        } catch (Exception e) {
            exception(e);
        }

    }


    /**
     * Children are deleted before their directory because File.delete removes only empty
     * directories. If listFiles returns null, the resulting exception is caught in that call
     * alone, and the parent call still goes on.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        try {
            if (fileOrDirectory.isDirectory())
                for (File child : fileOrDirectory.listFiles())
                    deleteRecursive(child);

            fileOrDirectory.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Decodes HTML twice so that doubly-escaped text is fully unescaped: "&amp;lt;b&amp;gt;"
     * becomes "&lt;b&gt;" and then "<b>". A null input or other failure returns "".
     */
    public static String convertHtmlEntetyToSting(String in) {
        try {
            String temp = Html.fromHtml(in).toString();
            temp = Html.fromHtml(temp).toString();
            return temp;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Strips all spaces before percent-decoding, so "a b%20c" becomes "ab c". A null input throws
     * inside the try and returns "", which in turn makes the cache helpers' segment lookup fail
     * and be caught.
     */
    public static String urlDecode( String in){
        try{
            if(in.contains(" ")){
                in = in.replace(" ","");
            }
            return URLDecoder.decode(in, "UTF-8");
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }
    
    /**
     * A null context or an empty or null URL is ignored. A failure to start the activity, such as
     * no app handling the URL, is caught rather than thrown.
     */
    public static void openBrowser(Context context, String url) {
        try {
            if (context == null || url == null || url.isEmpty()) {
                return;
            }
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(url));
            context.startActivity(browserIntent);
            
        } catch (Exception e) {
            exception(e);
        }
    }


    /**
     * Width in pixels of the activity's default display, as reported by Display.getSize.
     */
    public static int getScreenWidth(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }

    /**
     * Height in pixels, read the same way as getScreenWidth.
     */
    public static int getScreenHeight(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.y;
    }


    /**
     * Counts location as available when either the GPS or the network provider is enabled. Each
     * provider check has its own try, so a failure reading one does not hide the other.
     */
    public static boolean isGpsEnabled(Context context) {
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // getting GPS status
            boolean isGPSEnabled = false;
            try {
                isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception e) {

            }
            // getting network status
            boolean isNetworkEnabled = false;
            try {
                isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception e) {

            }

            if (isGPSEnabled || isNetworkEnabled) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            exception(e);
        }
        return false;
    }


    /**
     * Returns a new bitmap; the input is not changed. A rounded rectangle with a 100-pixel corner
     * radius is drawn first, then SRC_IN keeps the source image only where that shape is opaque.
     * The paint colour matters only for its opaque alpha, and corners outside the shape stay
     * transparent.
     */
    public static Bitmap getRoundedCornerImage(Bitmap bitmap) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        final float roundPx = 100;

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }


    /**
     * Returns the versionName from the package manifest, or null if the package lookup fails.
     */
    public static String getAppVersion(Context context) {
        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
        return pInfo.versionName;
    }

    public static void exception(Exception e) {
    }

    /**
     * Total size in megabytes of the mission's subfolder in the files directory. A missing folder
     * gives 0, because getFileFolderSize counts nothing for a path that is neither file nor
     * directory. 5,242,880 bytes gives 5,242,880 / 1024 / 1024 = 5.0.
     */
    public static double getFileSizeMB(Context context, int misija) {
        long fileSize = 0;
        try {
            String path = context.getFilesDir().getAbsolutePath() + "/" + misija;
            File file = new File(path);
            if (file.exists()) {
                log(TAG, "aaas:file exists");
            } else {
                log(TAG, "aaas: not exists" + path);
            }
            fileSize = getFileFolderSize(file);
        } catch (Exception e) {
            exception(e);
            return 0;
        }
        return fileSize / 1024.0 / 1024.0;
    }

    /**
     * Sums file lengths recursively, and a single file returns its own length. It has no exception
     * handling of its own, so a null listFiles result propagates to the caller. getFileSizeMB
     * catches that case and returns 0.
     */
    public static long getFileFolderSize(File dir) {
        long size = 0;
        if (dir.isDirectory()) {
            for (File file : dir.listFiles()) {
                if (file.isFile()) {
                    size += file.length();
                } else
                    size += getFileFolderSize(file);
            }
        } else if (dir.isFile()) {
            size += dir.length();
        }
        return size;
    }

    /**
     * Builds a form-encoded body: {"a":"1 2","b":"x"} yields "a=1+2&b=x" in some order, because
     * HashMap iteration order is unspecified. A null key or value makes the encoder throw, and the
     * whole result is then "".
     */
    public static String getPostDataString(HashMap<String, String> params) {
        try {
            StringBuilder result = new StringBuilder();
            boolean first = true;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (first)
                    first = false;
                else
                    result.append("&");

                result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                result.append("=");
                result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }

            return result.toString();
        } catch (Exception e) {
            exception(e);
        }
        return "";
    }


    /**
     * Scales by densityDpi relative to the 160 dpi baseline, so 10 dp at 480 dpi is 30 px.
     */
    public static float convertDpToPixel(float dp, Context context) {
        return dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * Inverse of convertDpToPixel: 30 px at 480 dpi is 10 dp.
     */
    public static float convertPixelsToDp(float px, Context context) {
        return px / ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }


    /**
     * Opening sequence for a popup. The backdrop viewSiva fades in over 300 ms at once, and
     * viewBela slides up from one window height below its place, starting after 200 ms. The decor
     * view must already be laid out, or its height is 0 and the slide has no visible distance.
     */
    public static void addAnimationPopupUP(Window window, View viewSiva, View viewBela) {
        AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setDuration(300);
        fadeInAnimation.setFillAfter(false);
        viewSiva.startAnimation(fadeInAnimation);

        float dimen = window.getDecorView().getHeight();
        final TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, dimen, 0.0f);
        animation.setDuration(300);
        animation.setStartOffset(200);
        animation.setFillAfter(false);
        viewBela.startAnimation(animation);
    }


    /**
     * Reverse of addAnimationPopupUP. viewBela slides down immediately and stays off-screen
     * because fillAfter is true. The backdrop fades out after a 200 ms delay and is set to GONE
     * when its fade ends, so it no longer takes touches.
     */
    public static void addAnimationPopupDOWN(Window window, View viewSiva, View viewBela) {
        AlphaAnimation fadeOutanimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutanimation.setDuration(300);
        fadeOutanimation.setStartOffset(200);
        fadeOutanimation.setFillAfter(false);
        viewSiva.startAnimation(fadeOutanimation);

        float dimen = window.getDecorView().getHeight();
        final TranslateAnimation animation = new TranslateAnimation(0.0f, 0.0f, 0.0f, dimen);
        animation.setDuration(300);
        animation.setFillAfter(true);
        viewBela.startAnimation(animation);

        fadeOutanimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                viewSiva.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Deletes the entire files directory, including cached images and mission folders, and clears
     * all preferences. It is synchronous because commit writes to storage before returning.
     */
    public static void resetApp(Context context) {
        try {
            File dirFiles = new File(context.getFilesDir().getAbsolutePath());
            deleteRecursive(dirFiles);
            SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editorSP = sharedPreferences.edit();
            editorSP.clear();
            editorSP.commit();
        } catch (Exception e) {
            exception(e);
        }
    }

    /**
     * Sets a persistent flag that didDeleteResourcessSpecialCase reads. Only resetApp clears it,
     * by wiping the preference file.
     */
    public static void saveDidDeleteResourcessSpecialCase(Context context) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editorSP = sharedPreferences.edit();
            editorSP.putBoolean("keyNujniDeleteMisij", true);
            editorSP.commit();
        } catch (Exception e) {
            exception(e);
        }
    }

    /**
     * Returns false when the flag was never set or the preferences cannot be read.
     */
    public static boolean didDeleteResourcessSpecialCase(Context context) {
        try {
            SharedPreferences sharedPreferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
            return sharedPreferences.getBoolean("keyNujniDeleteMisij", false);
        } catch (Exception e) {
            exception(e);
        }
        return false;
    }

    /**
     * An existing destination is deleted first so that the rename can take its place. The boolean
     * result of renameTo is not checked, so a failed move is silent.
     */
    public static void moveFile(String original, String destination) {
        try {
            File file = new File(original);
            File destinationFile = new File(destination);
            if (destinationFile.exists()) {
                destinationFile.delete();
            }
            file.renameTo(destinationFile);
        } catch (Exception e) {
            exception(e);
        }
    }

    /**
     * Accepts only digit characters, so "-5", "3.2" and "" all return false. Character.isDigit
     * also accepts non-ASCII Unicode digits, so a true result does not guarantee that
     * Integer.parseInt will accept the string or that it fits in an int.
     */
    public static boolean isNumeric(String s) {
        try {
            if (s == null || s.isEmpty()) {
                return false;
            }
            for (char c : s.toCharArray()) {
                if (!Character.isDigit(c)) return false;
            }
            return true;
        } catch (Exception e) {
            exception(e);
        }
        return false;

    }
    
}
