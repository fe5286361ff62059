/*
 * Keeps user preferences in memory and mirrors them to one private SharedPreferences file:
 * language, GPS, units, font size and three on/off flags. The constructor loads stored values at
 * once. Setters change only the in-memory copy until saveSettings writes every value back.
 * getInstance hands out one shared object, created with the first context it receives.
 */
package si.quatelor.naturequest.model;

import android.content.Context;
import android.content.SharedPreferences;

public class Settings {

    public static final int LANGUAGE_EN = 0;
    public static final int LANGUAGE_SL = 1;
    public static final int UNITS_METRIC = 0;
    public static final int UNITS_IMPERIAL = 1;

    /**
     * Shared object returned by getInstance; it is created once and never reset here.
     */
    private static Settings instance = null;
    private int language = LANGUAGE_SL;
    private boolean isGps = true;
    private int units = UNITS_METRIC;
    /**
     * Besides being the in-memory default, this value is the fallback loadSettings uses when no
     * font size is stored.
     */
    private float fontSize = 18;
    private boolean isFacebook = false;
    private boolean isTwitter = false;
    private boolean isGoogle = false;
    private Context context;

    /**
     * Synchronized so two threads cannot both create an instance. Once the instance exists, the
     * context passed on later calls is ignored.
     */
    public static synchronized Settings getInstance(Context context) {
        if (instance == null) {
            instance = new Settings(context);
        }

        return instance;
    }

    public Settings(Context context) {
        this.context = context;
        loadSettings();
    }

    public int getLanguage() {
        return language;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    /**
     * Any value other than LANGUAGE_EN yields "sl". getLanguageStringNew below differs only in
     * returning "si" for that case.
     */
    public String getLanguageString() {
        return language == LANGUAGE_EN ? "en" : "sl";
    }

    public String getLanguageStringNew() { return language == LANGUAGE_EN ? "en":"si"; }

    public boolean isGps() {
        return isGps;
    }

    public void setGps(boolean isGps) {
        this.isGps = isGps;
    }

    public int getUnits() {
        return units;
    }

    public void setUnits(int units) {
        this.units = units;
    }

    public float getFontSize() {
        return fontSize;
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
    }

    public boolean isFacebook() {
        return isFacebook;
    }

    public void setFacebook(boolean isFacebook) {
        this.isFacebook = isFacebook;
    }

    public boolean isTwitter() {
        return isTwitter;
    }

    public void setTwitter(boolean isTwitter) {
        this.isTwitter = isTwitter;
    }

    public boolean isGoogle() {
        return isGoogle;
    }

    public void setGoogle(boolean isGoogle) {
        this.isGoogle = isGoogle;
    }

    /**
     * A null context makes this a no-op. commit writes synchronously, and any exception is printed
     * and swallowed, so callers get no sign that saving failed.
     */
    public void saveSettings() {
        try {
            if( context == null ) {
                return;
            }
            // The file name and keys must stay identical to those
            // in loadSettings, or stored values will no longer be found.
            SharedPreferences settings_storage = this.context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings_storage.edit();
            editor.putInt("keyLanguage", getLanguage());
            editor.putBoolean("keyGps", isGps());
            editor.putInt("keyUnits", getUnits());
            editor.putFloat("keyFontSize", getFontSize());
            editor.putBoolean("keyFacebook", isFacebook());
            editor.putBoolean("keyTwitter", isTwitter());
            editor.putBoolean("keyGoogle", isGoogle());
            editor.commit();

        } catch(Exception e ) {
            e.printStackTrace();
        }
    }

    /**
     * Missing keys fall back to defaults: Slovenian, GPS on, metric units and all three flags off.
     * Font size falls back to the current field value, which is 18 on first construction. A null
     * context leaves every field at its initial value.
     */
    public void loadSettings() {
        try {
            if( context == null ) {
                return;
            }
            SharedPreferences settings_storage = context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);

            setLanguage(settings_storage.getInt("keyLanguage",LANGUAGE_SL));
            setGps(settings_storage.getBoolean("keyGps",true));
            setUnits(settings_storage.getInt("keyUnits",UNITS_METRIC));
            setFontSize(settings_storage.getFloat("keyFontSize",fontSize));
            setFacebook(settings_storage.getBoolean("keyFacebook",false));
            setTwitter(settings_storage.getBoolean("keyTwitter",false));
            setGoogle(settings_storage.getBoolean("keyGoogle",false));

        } catch(Exception e ) {
            e.printStackTrace();
        }
    }
}
