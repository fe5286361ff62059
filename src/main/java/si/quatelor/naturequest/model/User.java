/*
 * Keeps the signed-in user's session and a few app-wide flags in one private SharedPreferences
 * file, "SHQ-Preference-Name", through static helpers. Each helper opens the file, then either
 * reads a key or writes one with a synchronous commit. Reads fall back to false or null when a key
 * is missing, and most helpers log exceptions through Common.exception instead of throwing. logout
 * clears the logged-in flag and then removes the email, token and username keys. getEmail reports
 * the stored email only while that flag is true.
 */
package si.quatelor.naturequest.model;

import android.content.Context;
import android.content.SharedPreferences;

import si.quatelor.naturequest.helper.Common;

public class User {

    /**
     * Keys into the shared preferences file. Renaming one makes values already stored under the
     * old name unreachable, because every method looks them up by these exact strings.
     */
    private static final String KEY_IS_LOGGED_IN    = "keyIsLoggedIn";
    private static final String KEY_FORCE_UPDATE    = "keyIsForceUpdate";

    private static final String KEY_EMAIL    = "keyEmail";
    private static final String KEY_TOKEN    = "keyToken";
    private static final String KEY_USERNAME    = "keyUsername";
    private static final String KEY_SEEN_PRELOGIN_SCREEN = "keySeenPrelogin";

    /**
     * Sets the pre-login flag to true and nothing else; no method in this class sets it back or
     * removes it, logout included.
     */
    public static void saveSeenFirstScreem(Context context){
        SharedPreferences prefs=context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_SEEN_PRELOGIN_SCREEN, true);
        editor.commit();
    }

    /**
     * Returns false until saveSeenFirstScreem has committed the flag. There is no try block here,
     * so a failure such as a null context reaches the caller.
     */
    public static boolean isSeenFirstScreem(Context context)
    {
        SharedPreferences prefs=context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
        return prefs.getBoolean(KEY_SEEN_PRELOGIN_SCREEN,false);
    }

    /**
     * Uses the literal key "keyLanguageSelected" instead of a constant, so the spelling must match
     * saveLanguageSelected exactly; defaults to false.
     */
    public static boolean isLanguageSelected(Context context)
    {
        SharedPreferences prefs=context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
        return prefs.getBoolean("keyLanguageSelected",false);
    }

    public static void saveLanguageSelected(Context context, boolean isSelected){
        SharedPreferences prefs=context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("keyLanguageSelected", isSelected);
        editor.commit();
    }

    /**
     * commit() writes synchronously on the calling thread, and its boolean result is ignored, so a
     * write that fails without throwing goes unnoticed; exceptions are only logged.
     */
    public static void saveForceUpdate(Context context, boolean isForceUpdate){
        try {
            SharedPreferences prefs=context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(KEY_FORCE_UPDATE, isForceUpdate);
            editor.commit();
        } catch (Exception e)
        {
            Common.exception(e);
        }
    }

    /**
     * Answers false both when the key was never written and when reading throws, so a caller
     * cannot tell those cases apart.
     */
    public static boolean isForceUpdate(Context context)
    {
        try {
            SharedPreferences prefs=context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
            return prefs.getBoolean(KEY_FORCE_UPDATE,false);
        } catch (Exception e)
        {
            Common.exception(e);
        }
        return false;
    }

    public static void saveUserLoggedIn(Context context, boolean isLoggedIn){
        try {
            SharedPreferences prefs=context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(KEY_IS_LOGGED_IN, isLoggedIn);
            editor.commit();
        } catch (Exception e)
        {
            Common.exception(e);
        }
    }

    /**
     * getEmail depends on this flag, so the stored email is hidden whenever this returns false.
     */
    public static boolean isUserLoggedIn(Context context)
    {
        try {
            SharedPreferences prefs=context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
            return prefs.getBoolean(KEY_IS_LOGGED_IN,false);
        } catch (Exception e)
        {
            Common.exception(e);
        }
        return false;
    }

    public static void saveEmail(Context context, String email){
        try {
            SharedPreferences prefs=context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(KEY_EMAIL, email);
            editor.commit();
        } catch (Exception e)
        {
            Common.exception(e);
        }
    }

    /**
     * Returns "-1" when nobody is logged in or when the key is absent, and returns null only if an
     * exception is caught. For example, after logout the flag is false, so "-1" comes back without
     * the email key being read.
     */
    public static String getEmail(Context context)
    {
        try {
            if (isUserLoggedIn(context)) {
                SharedPreferences prefs = context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
                return prefs.getString(KEY_EMAIL, "-1");
            } else
                return "-1";
        } catch (Exception e)
        {
            Common.exception(e);
        }
        return null;
    }

    public static void deleteEmail(Context context)
    {
        try {
            SharedPreferences prefs=context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(KEY_EMAIL);
            editor.commit();
        } catch (Exception e)
        {
            Common.exception(e);
        }

    }

    public static void saveToken(Context context, String token){
        try {
            SharedPreferences prefs=context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(KEY_TOKEN, token);
            editor.commit();
        } catch (Exception e)
        {
            Common.exception(e);
        }
    }

    /**
     * Unlike getEmail, this ignores the logged-in flag and returns whatever token is stored, or
     * null.
     */
    public static String getToken(Context context)
    {
        try {
            SharedPreferences prefs=context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
            return prefs.getString(KEY_TOKEN,null);
        } catch (Exception e)
        {
            Common.exception(e);
        }
        return null;
    }

    public static void deleteToken(Context context)
    {
        try {
            SharedPreferences prefs=context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(KEY_TOKEN);
            editor.commit();
        } catch (Exception e)
        {
            Common.exception(e);
        }
    }

    public static void saveUsername(Context context, String username){
        try {
            SharedPreferences prefs=context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(KEY_USERNAME, username);
            editor.commit();
        } catch (Exception e)
        {
            Common.exception(e);
        }
    }

    public static String getUsername(Context context)
    {
        try {
            SharedPreferences prefs=context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
            return prefs.getString(KEY_USERNAME,null);
        } catch (Exception e)
        {
            Common.exception(e);
        }
        return null;
    }

    /**
     * Private, so within this class only logout removes the username.
     */
    private static void deleteUsername(Context context)
    {
        try {
            SharedPreferences prefs=context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove(KEY_USERNAME);
            editor.commit();
        } catch (Exception e)
        {
            Common.exception(e);
        }
    }

    /**
     * Each helper commits separately and catches its own exceptions, so one failed removal does
     * not stop the others. Because the flag is cleared first, getEmail already answers "-1" even
     * if removing the email fails.
     */
    public static void logout(Context context)
    {
        try {
            saveUserLoggedIn(context, false);
            deleteEmail(context);
            deleteToken(context);
            deleteUsername(context);
        } catch (Exception e)
        {
            Common.exception(e);
        }
    }
}
