/*
 * Central holder of app-wide values: map defaults, game scoring numbers, timeouts, numeric codes
 * for popup types, errors, login and signup results, and paired Slovene/English user-facing texts.
 * Every field is public static final and the class has no methods, so callers read the fields
 * directly. The int, float, boolean and String fields with literal initialisers are compile-time
 * constants that Java copies into each class that reads them, so changing one needs those callers
 * rebuilt too. Numeric codes are grouped by name prefix and their values repeat across groups, so
 * a code has meaning only when compared within its own group.
 */
package si.quatelor.naturequest.helper;

import com.google.android.gms.maps.model.LatLng;

public class Constants {

    public static final int PIN_USER_LOCATION_ZOOM = 16;
    public static final int POPUP_TIMEOUT = 1000;
    public static final int GAME_POINTS_WRONG = 5;
    public static final int GAME_POINTS = 20;
    /**
     * As a float, multiplying it by an int total gives a float, for example 0.75f * 200 = 150.0f;
     * that result needs a cast to int before it can fill a %d placeholder in the message formats
     * below.
     */
    public static final float GAME_FINISH_CONSTANT = 0.75f;
    public static final int MARK_CIRCLE_WIDTH = 6;
    public static final int GAME_CONTENT_SCROLL = 1000;
    public static final float DISTANCE_MAX = 10000f;
    public static final float INIT_ZOOM = 8f;
    /**
     * Built once when the class is initialised, with latitude first and then longitude. LatLng's
     * fields are final, so every reader shares the same unchanging instance. Because it is not a
     * constant expression, callers read it at run time instead of holding a copy.
     */
    public static final LatLng INIT_POSITION = new LatLng(46.0514075429957, 14.505977327152443);

    public static final String URL_SECRET_CODE = "";

    /**
     * Shares the value 10 with POPUP_TYPE_POPUP_LOGOUT_SYNC; the two belong to separate groups and
     * must not be compared against each other.
     */
    public static final int PERMISSION_LOCATION = 10;

    public static final String MSG_PERMISSION_LOCATION = "Aplikacija za pravilno delovanje potrebuje vaše dovoljenje za lokacijo.";

    /**
     * Slovene screen labels, all sixteen distinct, so any one can pick out a screen by
     * String.equals, which is case-sensitive.
     */
    public static final String SCREEN_NAME_BASE = "Osnovni";
    public static final String SCREEN_NAME_UPDATE = "Posodabljam";
    public static final String SCREEN_NAME_CHALANGE = "Izziv";
    public static final String SCREEN_NAME_SIGHT = "Zanimivost";
    public static final String SCREEN_NAME_BADGE = "Značka";
    public static final String SCREEN_NAME_BADGE_CONGRATULATIONS = "Značka zmaga";
    public static final String SCREEN_NAME_DOWNLOAD = "Prenos misije";
    public static final String SCREEN_NAME_UPDATE_MAP = "Posodabljam zemljevid";
    public static final String SCREEN_NAME_STARTING_POINT_MAP = "Izhodišče zemljevid";
    public static final String SCREEN_NAME_SETTINGS = "Nastavitve";
    public static final String SCREEN_NAME_INFO = "Info";
    public static final String SCREEN_NAME_HELP = "Pomoč";
    public static final String SCREEN_NAME_ABOUT = "O aplikaciji";
    public static final String SCREEN_NAME_STARTING_POINT = "Izhodišče";
    public static final String SCREEN_NAME_GALLERY = "Galerija";
    public static final String SCREEN_NAME_MISSION = "Začni misijo";

    /**
     * The POPUP_TYPE_ codes run from 1 to 12 with no gaps or repeats, so a new type needs a value
     * outside that range to stay unique. The text fields after a type share its name stem and
     * mostly come as _SI/_EN pairs.
     */
    public static final int POPUP_TYPE_NO_CONNECTION = 1;
    public static final String POPUP_NO_CONNECTION_TITLE_SI = "Opozorilo!";
    public static final String POPUP_NO_CONNECTION_TITLE_EN = "Warning";

    public static final int POPUP_TYPE_WRONG_UNIQUE_CODE = 2;
    public static final String MSG_POPUP_WRONG_UNIQUE_CODE_TITLE_SI = "Opozorilo!";
    public static final String MSG_POPUP_WRONG_UNIQUE_CODE_TITLE_EN = "Warning";

    public static final String MSG_POPUP_WRONG_UNIQUE_CODE_INFO_TITLE_SI = "Opozorilo!";
    public static final String MSG_POPUP_WRONG_UNIQUE_CODE_INFO_TITLE_EN = "Warning";
    public static final String MSG_POPUP_WRONG_UNIQUE_CODE_INFO_SI = "Vnesite kodo skrivne misije ali izberite eno izmed javno objavljenih misij iz spodnjega seznama.";
    public static final String MSG_POPUP_WRONG_UNIQUE_CODE_INFO_EN = "Enter code of a secret mission or choose a mission from the list below.";

    public static final String MSG_POPUP_WRONG_UNIQUE_CODE_TEXT_SI = "Vnesena koda ni prava.";
    public static final String MSG_POPUP_WRONG_UNIQUE_CODE_TEXT_EN = "You entered a wrong code.";
    public static final int POPUP_TYPE_POPUP_QUEST_INFO = 3;
    public static final int POPUP_TYPE_POPUP_NO_GPS = 4;
    public static final String MSG_POPUP_NO_GPS_TITLE_SI = "Opozorilo!";
    public static final String MSG_POPUP_NO_GPS_TITLE_EN = "Warning";
    public static final String MSG_POPUP_NO_GPS_SI = "Ni podatka o lokaciji uporabnika. V nastavitvah je potrebno omogočiti možnost Lokacije.";
    public static final String MSG_POPUP_NO_GPS_EN = "No user location detected. Please turn on your GPS settings.";
    public static final int POPUP_TYPE_YOU_ARE_HERE = 5;
    public static final String MSG_POPUP_YOU_ARE_HERE_TTILE_SI = "Super tukaj si!";
    public static final String MSG_POPUP_YOU_ARE_HERE_TTILE_EN = "Great! You are here!";
    public static final String MSG_POPUP_YOU_ARE_HERE_SI = "Sedaj lahko rešuješ izziv.";
    public static final String MSG_POPUP_YOU_ARE_HERE_EN = "New challenges unlocked!";

    public static final int POPUP_TYPE_LINEAR_FINISH_SIGHT = 6;
    public static final String MSG_POPUP_LINEAR_FINISH_SIGHT_TITLE = "Čestitamo";
    public static final String MSG_POPUP_LINEAR_FINISH_SIGHT_TEXT = "Odklenil si novo zanimivost.";
    public static final int POPUP_TYPE_DOWNLOAD_OFFLINE = 7;
    public static final String MSG_DOWNLOAD_OFFLINE_MAPS_SI = "Ali želite prenesti še zemljevide za brezpovezavni način?";
    public static final String MSG_DOWNLOAD_OFFLINE_MAPS_EN = "Would you like to download offline maps?";
    public static final String MSG_POPUP_DOWNLOADING_SI = "Nameščam misijo na vašo napravo. Prosim, počakajte nekaj trenutkov.";
    public static final String MSG_POPUP_DOWNLOADING_EN = "Loading the mission to your device. Please wait a moment.";
    public static final int POPUP_TYPE_UPDATE_QUEST = 8;
    public static final String MSG_POPUP_UPDATE_MISSION_SI = "Za nekatere misije je na voljo posodobitev. Posodobitev lahko zaženete v meniju MISIJA - Moje misije.";
    public static final String MSG_POPUP_UPDATE_MISSION_EN = "Updates are available for some missions. Updates can be launched in the MISSION - My missions menu.";
    public static final int POPUP_TYPE_WRONG_LANGUAGE = 9;
    public static final String MSG_POPUP_WRONG_LANGUAGE_TITLE_SI = "Opozorilo";
    public static final String MSG_POPUP_WRONG_LANGUAGE_TITLE_EN = "Warning";
    public static final String MSG_POPUP_WRONG_LANGUAGE_SI = "Misija je prilagojena za angleški uporabniški vmesnik.";
    public static final String MSG_POPUP_WRONG_LANGUAGE_EN = "Mission is only available in Slovene.";
    public static final int POPUP_TYPE_POPUP_LOGOUT_SYNC = 10;
    public static final int POPUP_TYPE_POPUP_LOGOUT_SYNC_2 = 11;
    public static final int POPUP_TYPE_POPUP_DELETE_ACCOUNT = 12;
    public static final String MSG_POPUP_UPDATING_MISSION_TITLE_SI = "Posodobitev";
    public static final String MSG_POPUP_UPDATING_MISSION_TITLE_EN = "Update";
    public static final String MSG_POPUP_UPDATING_MISSION_SI = "Posodabljam, prosim počakajte.";
    public static final String MSG_POPUP_UPDATING_MISSION_EN = "Updating, please wait.";

    /**
     * Compared with String.equals, these codes match only in exact lowercase. OUT and IN each map
     * to a Slovene (_SL) and an English (_EN) display text just below, so adding a code means
     * adding both texts.
     */
    public static final String STATUS_PUBLISHED = "published";
    public static final String OUT = "out";
    public static final String IN = "in";
    public static final String OUT_TEXT_SL = "Na poti";
    public static final String IN_TEXT_SL = "Razstava";
    public static final String OUT_TEXT_EN = "Outdoor";
    public static final String IN_TEXT_EN = "Indoor";

    public static final String MSG_POPUP_NO_CONNECTION_SI = "Ste brez spletne povezave";
    public static final String MSG_POPUP_NO_CONNECTION_EN = "No wifi detected";
    /**
     * SUCCESS is 5, the same value as GAME_POINTS_WRONG and POPUP_TYPE_YOU_ARE_HERE, so it should
     * only be tested against results meant for it.
     */
    public static final int SUCCESS = 5;
    /**
     * Four %d placeholders, filled in order: points just gained, current total, maximum possible,
     * and sights still to solve. For example, String.format(MSG_POPUP_GAME_LINEAR_SI, 20, 60, 200,
     * 3) gives "Dobil si 20 novih točk in jih imaš skupaj že 60 od 200 možnih. Do značke moraš
     * rešiti izzive še pri 3 zanimivostih." Too few arguments throw
     * MissingFormatArgumentException, and a float or double argument throws
     * IllegalFormatConversionException.
     */
    public static final String MSG_POPUP_GAME_LINEAR_SI = "Dobil si %d novih točk in jih imaš skupaj že %d od %d možnih. " +
            "Do značke moraš rešiti izzive še pri %d zanimivostih.";

    /**
     * Two %d placeholders: points just gained, then points still needed. For example, arguments 20
     * and 40 give "Dobil si 20 novih točk in potrebuješ le še 40 točk, da končaš misijo."
     */
    public static final String MSG_POPUP_GAME_FREE_SI = "Dobil si %d novih točk in potrebuješ le še %d točk, " +
            "da končaš misijo.";

    public static final String POPUP_UPDATE_QUEST = "";
    public static final String POPUP_UPDATE_APP = "";
    public static final int CONNECTION_TIME_OUT = 3000;
    /**
     * Error codes 0 to 4 and login statuses 0 to 4 reuse the same numbers. ERROR_UNKNOWN and
     * LOGIN_STATUS_SUCCESS are both 0, so an error code read as a login status would look like
     * success.
     */
    public static final int ERROR_UNKNOWN = 0;
    public static final int ERROR_HTTP = 1;
    public static final int ERROR_CONNECTION_TIMEOUT = 2;
    public static final int ERROR_SERVER_DATA_MISSING = 3;
    public static final int ERROR_USERNAME_PASSWORD = 4;
    public static final int LOGIN_STATUS_SUCCESS = 0;
    public static final int LOGIN_STATUS_USER_NOT_ACTIVATED = 1;
    public static final int LOGIN_STATUS_EMAIL_PASSWORD_WRONG = 2;
    public static final int LOGIN_STATUS_TOKEN_EXPIRED = 3;
    public static final int LOGIN_STATUS_ERROR_UNKNOWN = 4;
    public static final String MSG_POPUP_LOGIN_WRONG_EMAIL_OR_PASSWORD_SI = "Navedeni e-poštni naslov ne obstaja v bazi uporabnikov.";
    public static final String MSG_POPUP_LOGIN_WRONG_EMAIL_OR_PASSWORD_EN = "This e-mail does not exist in the user database.";
    public static final String MSG_POPUP_LOGIN_USER_NOT_ACTIVATED_SI = "Za aktivacijo vašega računa je potrebno potrditi povezavo, ki ste jo prejeli na v registraciji naveden elektronski naslov.";
    public static final String MSG_POPUP_LOGIN_USER_NOT_ACTIVATED_EN = "To activate your user account you must first click the link send to your email address.";
    public static final String MSG_POPUP_ERROR_UNKNOWN_SI = "Prišlo je do neznane napake.";
    public static final String MSG_POPUP_ERROR_UNKNOWN_EN = "Error unknown.";
    /**
     * Signup statuses 0 to 2 overlap both groups above. SIGNUP_STATUS_ERROR_UNKNOWN is 2, while
     * LOGIN_STATUS_ERROR_UNKNOWN is 4, so the unknown case has a different value in each group.
     */
    public static final int SIGNUP_STATUS_SUCCESS = 0;
    public static final int SIGNUP_STATUS_USER_EXISTS = 1;
    public static final int SIGNUP_STATUS_ERROR_UNKNOWN = 2;
    public static final String MSG_POPUP_USER_EXISTS_SI = "Navedeni e-poštni naslov že obstaja v bazi uporabnikov.";
    public static final String MSG_POPUP_USER_EXISTS_EN = "This e-mail already exist in the user database.";
    public static final String MSG_POPUP_REGISTER_NO_DATA_SI = "Prosimo, izpolnite vsa polja.";
    public static final String MSG_POPUP_REGISTER_NO_DATA_EN = "Please fill in all the fields.";
    public static final String MSG_POPUP_REGISTER_PASSWORD_MISMATCHED_SI = "Gesli se ne ujemata.";
    public static final String MSG_POPUP_REGISTER_PASSWORD_MISMATCHED_EN = "The passwords you typed do not match.";
    /**
     * Since this is a constant true, an if (Constants.isExperimental) branch in a caller always
     * runs and its else branch never does.
     */
    public static final boolean isExperimental = true;
    /**
     * No field in this class holds the minimum password length. The number 6 appears only inside
     * these two message texts, so changing the length rule means editing both strings by hand.
     */
    public static final String MSG_POPUP_LOGIN_PASSWORD_TO_SHORT_SI = "Geslo mora vsebovati vsaj 6 znakov.";
    public static final String MSG_POPUP_LOGIN_PASSWORD_TO_SHORT_EN = "Your password must be at least 6 charatcers long.";
    public static final String MSG_POPUP_FORGOTTEN_PASSWORD_OK_SI = "Na vaš e-poštni naslov smo poslali povezavo, s katero boste lahko ponastavili geslo.";

    public static final String MSG_POPUP_FORGOTTEN_PASSWORD_OK_EN = "We have sent a link for password reset to your e-mail.";
    public static final String MSG_POPUP_FORGOTTEN_PASSWORD_USER_NOT_EXISTS_SI = "Ne najdemo uporabnika z tem e-mail naslovom.";
    public static final String MSG_POPUP_FORGOTTEN_PASSWORD_USER_NOT_EXISTS_EN = "We can't find a user with that e-mail address";
    public static final String MSG_POPUP_LOGIN_USERNAME_OR_PASS_INCORRECT_SI = "Napačno uporabniško ime ali geslo.";
    public static final String MSG_POPUP_LOGIN_USERNAME_OR_PASS_INCORRECT_EN = "Incorrect username or password";
}
