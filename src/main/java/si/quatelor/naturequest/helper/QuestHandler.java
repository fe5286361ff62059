/*
 * Stores a player's quest progress and a cached copy of the museum and quest catalogue in one
 * private SharedPreferences file named "SHQ-Preference-Name", and turns the server's JSON for
 * museums, quests and downloaded quests into model objects. Every method is static and opens that
 * file itself, so the only state they share is the stored key/value pairs. Keys are built by
 * joining a prefix, ids and often a username with "-" or "_", and each reader must rebuild exactly
 * the key its writer used. All writes call commit, so they finish before the method returns.
 * Loading has a fixed order: getUserData parses stored museums and quests into a UserData, and
 * only then does loadQuestsDownload add the downloaded quests it finds for each parsed quest.
 */
package si.quatelor.naturequest.helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import si.quatelor.naturequest.model.Answer;
import si.quatelor.naturequest.model.Game;
import si.quatelor.naturequest.model.Map;
import si.quatelor.naturequest.model.Museum;
import si.quatelor.naturequest.model.Photo;
import si.quatelor.naturequest.model.Quest;
import si.quatelor.naturequest.model.QuestDownload;
import si.quatelor.naturequest.model.Settings;
import si.quatelor.naturequest.model.Sight;
import si.quatelor.naturequest.model.SightDownload;
import si.quatelor.naturequest.model.UserData;

/**
 * A holder of static helpers only; apart from the TAG constant it keeps no fields, and each call
 * asks the Context for the preferences file again instead of caching it.
 */
public class QuestHandler {

    /**
     * Log tag passed to Common.log, used when parseOneQuests logs sight coordinates and when
     * parseQuestsDownloaded logs converted photo JSON.
     */
    private static final String TAG = "Tag_QuestHandler";

  /**
   * Writes one flag per user under "isFirstTime-" plus the username, so each username on the
   * device keeps its own first-run state.
   */
  public static void saveFirstTime(Context context, boolean value, String username) {
    SharedPreferences sharedPrefs = context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPrefs.edit();
    editor.putBoolean("isFirstTime-"+username, value);
    editor.commit();
  }

  /**
   * The default is true, so a username for which saveFirstTime was never called reads as first
   * time until saveFirstTime stores false.
   */
  public static boolean getIsFirstTime(Context context, String username) {
    SharedPreferences sharedPrefs = context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
    return sharedPrefs.getBoolean("isFirstTime-"+username, true);
  }


  /**
   * One indoor check-in flag covers the whole quest rather than a single sight; for quest 12 and
   * username "u1" the key is "indoor-12-u1".
   */
  public static void saveCheckInIndoor(Context context, int idQuestDownload, String username) {
    SharedPreferences sharedPrefs = context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPrefs.edit();
    String s = "indoor-"+idQuestDownload+"-"+username;
    editor.putBoolean(s, true);
    editor.commit();
  }

  /**
   * A missing key reads as false, so a quest that was never checked in and one cleared by
   * deleteCheckInIndoor look the same here.
   */
  public static boolean isCheckedInIndoor(Context context, int idQuestDownload, String username) {
    SharedPreferences sharedPrefs = context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
    String s = "indoor-"+idQuestDownload+"-"+username;
    return sharedPrefs.getBoolean(s, false);
  }

  /**
   * Keeps the key but stores false; for isCheckedInIndoor this reads the same as deleting it,
   * because its default is also false. resetQuest uses this form.
   */
  public static void resetCheckInIndoor(Context context, int idQuestDownload, String username) {
    SharedPreferences sharedPrefs = context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPrefs.edit();
    String s = "indoor-"+idQuestDownload+"-"+username;
    editor.putBoolean(s, false);
    editor.commit();
  }

  /**
   * Removes the key outright instead of writing false, so the entry is gone from the file.
   */
  public static void deleteCheckInIndoor(Context context, int idQuestDownload, String username) {
    SharedPreferences sharedPrefs = context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPrefs.edit();
    String s = "indoor-"+idQuestDownload+"-"+username;
    editor.remove(s);
    editor.commit();
  }

  /**
   * Outdoor check-ins are tracked per sight, so the sight id is part of the key: quest 12, sight
   * 5, user "u1" gives "outdoor-12-5-u1". The counting methods read these same keys.
   */
  public static void saveCheckInOutdoor(Context context, int idQuestDownload, int idSight, String username) {
    SharedPreferences sharedPrefs = context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPrefs.edit();
    String s = "outdoor-"+idQuestDownload+"-"+idSight+"-"+username;
    editor.putBoolean(s, true);
    editor.commit();
  }

  /**
   * Returns false for a sight that was never checked in; the arguments must match the ones given
   * to saveCheckInOutdoor for the key to line up.
   */
  public static boolean isCheckedInOutdoor(Context context, int idQuestDownload, int idSight, String username) {
    SharedPreferences sharedPrefs = context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
    String s = "outdoor-"+idQuestDownload+"-"+idSight+"-"+username;
    return sharedPrefs.getBoolean(s, false);
  }

  /**
   * Writes false and keeps the key, which isCheckedInOutdoor reads the same as a missing key;
   * resetQuest calls this once for each sight of an outdoor quest.
   */
  public static void resetCheckInOutdoor(Context context, int idQuestDownload, int idSight, String username) {
    SharedPreferences sharedPrefs = context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPrefs.edit();
    String s = "outdoor-"+idQuestDownload+"-"+idSight+"-"+username;
    editor.putBoolean(s, false);
    editor.commit();
  }

  /**
   * Removes the per-sight key entirely, where resetCheckInOutdoor would keep it with the value
   * false.
   */
  public static void deleteCheckInOutdoor(Context context, int idQuestDownload, int idSight, String username) {
    SharedPreferences sharedPrefs = context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPrefs.edit();
    String s = "outdoor-"+idQuestDownload+"-"+idSight+"-"+username;
    editor.remove(s);
    editor.commit();
  }

  /**
   * Stores the points for one challenge. The key has no username, so every user on the device
   * shares the value: quest 12, sight 5, game 30 gives "game_points-12-5-30". Any exception goes
   * to Common.exception and the value is not stored.
   */
  public static void savePointsChalange(Context context, int idQuestDownload, int idSight, int idGame, int points) {
    try {
      String key = "game_points-" + idQuestDownload + "-" + idSight + "-" + idGame;
      SharedPreferences sharedPrefs = context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = sharedPrefs.edit();
      editor.putInt(key, points);
      editor.commit();
    } catch (Exception e) {
      Common.exception(e);
    }
  }

  /**
   * Returns 0 both when nothing was saved and when reading fails, so a stored score of 0 cannot be
   * told apart from a missing one.
   */
  public static int getPointsChalange(Context context, int idQuestDownload, int idSight, int idGame) {
    int ret = 0;
    try {
      String key = "game_points-" + idQuestDownload + "-" + idSight + "-" + idGame;
      SharedPreferences sharedPrefs = context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
      ret = sharedPrefs.getInt(key, 0);
    } catch (Exception e) {
      Common.exception(e);
    }
    return ret;
  }

  /**
   * Removes the per-challenge points key; on an exception nothing is removed and the error goes to
   * Common.exception.
   */
  public static void deletePointsChalange(Context context, int idQuestDownload, int idSight, int idGame) {
    try {
      String key = "game_points-" + idQuestDownload + "-" + idSight + "-" + idGame;
      SharedPreferences sharedPrefs = context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = sharedPrefs.edit();
      editor.remove(key);
      editor.commit();
    } catch (Exception e) {
      Common.exception(e);
    }
  }

  /**
   * Marks one game as solved for one user; quest 12, sight 5, game 30 and user "u1" give
   * "game-12-5-30-u1". isGameSolved and all counting methods read these keys.
   */
  public static void saveSolvedGame(Context context, int idQuestDownload, int idSight, int idGame, String username) {
    SharedPreferences sharedPrefs = context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPrefs.edit();
    String s = "game-"+idQuestDownload+"-"+idSight+"-"+idGame+"-"+username;
    editor.putBoolean(s, true);
    editor.commit();
  }

  /**
   * A game with no stored flag counts as unsolved, because the default is false.
   */
  public static boolean isGameSolved(Context context, int idQuestDownload, int idSight, int idGame, String username) {
    SharedPreferences sharedPrefs = context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
    String s = "game-"+idQuestDownload+"-"+idSight+"-"+idGame+"-"+username;
    return sharedPrefs.getBoolean(s, false);
  }

    /**
     * Returns true only when the sight has at least one game and every one of its games has a
     * solved flag for this user.
     */
    public static boolean isSightGamesSolved(Context contex, QuestDownload questDownload, int idSight, String username) {

        boolean isSolvedGame = false;
        // A null quest download gives false straight away, before any lookup or preference read.
        if ( questDownload == null ) {
            return isSolvedGame;
        }

        try {
            // The sight is looked up by id in the quest download. A sight that is not found, or
            // that has no games, counts as not solved rather than trivially solved.
            SightDownload sightDownload = questDownload.getSightDownload(idSight);
            if ( sightDownload == null || sightDownload.gamesArr.isEmpty() ) {
                isSolvedGame = false;
            } else {
                // Starts from true and replaces the result with each game's flag, stopping at the
                // first unsolved one. With games 7 and 8, where only 7 is solved, the loop reads 7
                // as true, then 8 as false, and returns false.
                isSolvedGame = true;
                for (Game game : sightDownload.gamesArr) {
                    // Both ids come from the downloaded objects, so the key matches what
                    // saveSolvedGame wrote only if the caller used the same quest-download and
                    // sight ids.
                    isSolvedGame = QuestHandler.isGameSolved(contex, questDownload.getIdQuestDownload(), sightDownload.getIdSight(), game.getIdGame(), username);
                    if (!isSolvedGame) {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure during lookup or reading is reported as not solved.
            e.printStackTrace();
            isSolvedGame = false;
        }

        return isSolvedGame;
    }

  /**
   * Keeps the key and sets it to false, which isGameSolved reads the same as never solved;
   * resetQuest uses this for every game of the quest.
   */
  public static void resetSolvedGame(Context context, int idQuestDownload, int idSight, int idGame, String username) {
    SharedPreferences sharedPrefs = context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPrefs.edit();
    String s = "game-"+idQuestDownload+"-"+idSight+"-"+idGame+"-"+username;
    editor.putBoolean(s, false);
    editor.commit();
  }

  /**
   * Removes the solved flag key rather than setting it to false.
   */
  public static void deleteSolvedGame(Context context, int idQuestDownload, int idSight, int idGame, String username) {
    SharedPreferences sharedPrefs = context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPrefs.edit();
    String s = "game-"+idQuestDownload+"-"+idSight+"-"+idGame+"-"+username;
    editor.remove(s);
    editor.commit();
  }

  /**
   * Counts progress units over all sights: each solved game counts once, and a sight without games
   * counts once if it is checked in outdoors. A sight with 3 games, 2 of them solved, plus a
   * checked-in sight without games gives 3. questDownload must not be null.
   */
  public static int numberOfSolvedMysteries(Context context, QuestDownload questDownload, String username) {
    int result = 0;
    for (SightDownload sightDownload : questDownload.sightDownloadArr) {
      if ( !sightDownload.gamesArr.isEmpty() ) {
        for (Game game : sightDownload.gamesArr) {
          boolean solved = isGameSolved(context, questDownload.getIdQuestDownload(), sightDownload.getIdSight(), game.getIdGame(), username);
          if ( solved ) {
            ++result;
          }
        }
      } else {
        // For a sight with no challenges the outdoor check-in is the only thing the player can
        // complete, so it stands in for a solved game.
        boolean checkedIn = isCheckedInOutdoor(context, questDownload.getIdQuestDownload(), sightDownload.getIdSight(), username);
        if ( checkedIn ) {
          ++result;
        }
      }
    }

    return result;
  }

  /**
   * Counts sights of a downloaded quest whose outdoor check-in flag is set, keyed by the
   * quest-download id; indoor check-ins are not counted here.
   */
  public static int numberOfCheckedInSights(Context context, QuestDownload questDownload, String username) {
    int result = 0;
    for (SightDownload sightDownload : questDownload.sightDownloadArr) {
      boolean checkedIn = isCheckedInOutdoor(context, questDownload.getIdQuestDownload(), sightDownload.getIdSight(), username);
      if ( checkedIn ) {
        ++result;
      }
    }
    return result;
  }

  /**
   * Same count for a catalogue Quest, keyed by quest.getIdQuest(). Both parsers fill that id and
   * the quest-download id from the same "id" field, so the two overloads agree for the same quest.
   */
  public static int numberOfCheckedInSights(Context context, Quest quest, String username) {
    int result = 0;
    for (Sight sightDownload : quest.sightsArr) {
      boolean checkedIn = isCheckedInOutdoor(context, quest.getIdQuest(), sightDownload.getIdSight(), username);
      if ( checkedIn ) {
        ++result;
      }
    }
    return result;
  }

  /**
   * Reads the stored total, adds the change and clamps the result at zero before writing it. With
   * a total of 30 and points = -50 the sum is -20, so 0 is stored; with points = 20 it stores 50.
   */
  public static void addPoints(Context context, int idQuestDownload, String username, int points) {
    SharedPreferences sharedPrefs = context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPrefs.edit();
    // getPoints reads the same "points-" key with a default of 0, so the first call starts
    // counting from zero.
    int newPoints = getPoints(context, idQuestDownload, username) + points;
    if ( newPoints < 0 ) newPoints = 0;
    editor.putInt("points-"+idQuestDownload+"-"+username, newPoints);
    editor.commit();
  }

  /**
   * Returns 0 when nothing is stored for this quest and user.
   */
  public static int getPoints(Context context, int idQuestDownload, String username) {
    SharedPreferences sharedPrefs = context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
    return sharedPrefs.getInt("points-"+idQuestDownload+"-"+username, 0);
  }

  /**
   * Stores 0 and keeps the key; deletePoints removes it instead. getPoints returns 0 in both
   * cases.
   */
  public static void resetPoints(Context context, int idQuestDownload, String username) {
    SharedPreferences sharedPrefs = context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPrefs.edit();
    editor.putInt("points-"+idQuestDownload+"-"+username, 0);
    editor.commit();
  }

  public static void deletePoints(Context context, int idQuestDownload, String username) {
    SharedPreferences sharedPrefs = context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPrefs.edit();
    editor.remove("points-"+idQuestDownload+"-"+username);
    editor.commit();
  }

  /**
   * Stores a per-quest, per-user visibility flag under "show-<id>-<username>", which isShow reads
   * back.
   */
  public static void saveShow(Context context, int idQuestDownload, boolean show, String username) {
    SharedPreferences sharedPrefs = context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPrefs.edit();
    editor.putBoolean("show-"+idQuestDownload+"-"+username, show);
    editor.commit();
  }

  /**
   * The default is true, so quests are shown until saveShow stores false.
   */
  public static boolean isShow(Context context, int idQuestDownload, String username) {
    SharedPreferences sharedPrefs = context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
    return sharedPrefs.getBoolean("show-"+idQuestDownload+"-"+username, true);
  }

  /**
   * After removal isShow falls back to its default of true.
   */
  public static void removeShow(Context context, int idQuestDownload, String username) {
    SharedPreferences sharedPrefs = context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPrefs.edit();
    editor.remove("show-"+idQuestDownload+"-"+username);
    editor.commit();
  }

  /**
   * Writes a single per-user "showAll-" flag; the per-quest "show-" keys are not changed, so the
   * two settings are stored independently.
   */
  public static void showAll(Context context, boolean show, String username) {
    SharedPreferences sharedPrefs = context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPrefs.edit();
    editor.putBoolean("showAll-"+username, show);
    editor.commit();
  }

  /**
   * The default is true when showAll was never called for this username.
   */
  public static boolean isShowAll(Context context, String username) {
    SharedPreferences sharedPrefs = context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
    return sharedPrefs.getBoolean("showAll-"+username, true);
  }

  /**
   * Reads one app-wide value, not a per-user one; the result is null when nothing was saved or
   * when reading fails.
   */
  public static String getLastUpdate(Context context) {
    String ret = null;
    try {
      SharedPreferences sharedPrefs = context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
      ret = sharedPrefs.getString("app-update", null);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return ret;
  }

  public static void saveLastUpdate(Context context, String lastUpdate) {

    // A null value is ignored, so this method cannot clear the stored value; an earlier value
    // stays in place.
    if ( lastUpdate == null ) return;

    try {
      SharedPreferences sharedPrefs = context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = sharedPrefs.edit();
      editor.putString("app-update", lastUpdate);
      editor.commit();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Fills userData from stored JSON, but only while its museum list is empty, so once museums are
   * loaded later calls do nothing. Quests are parsed before downloads because loadQuestsDownload
   * only looks up quests already in questsArr.
   */
  public static void getUserData(Context context, UserData userData, String username) {
    try {
      // first check if userData is filled
      if ( userData.museumArr.isEmpty() ) {
        // because it's empty, there aren't any museums, quest and "questDownloads"
        // load museum
        String museums = getMuseums(context, username);
        // A null or empty stored string skips parsing, so the lists keep whatever they already
        // held.
        if (museums != null && (!museums.isEmpty()))
          parseMuseums(museums, userData.museumArr);
        // load quests
        String quests = getQuests(context, username);
        // Stored quests are parsed the same way; parseQuests drops entries that have no
        // published_at.
        if (quests != null && (!quests.isEmpty()))
          parseQuests(quests, userData.questsArr);
        // load stored quest downloads
        if ( userData.downloadQuestsArr.isEmpty() )
          loadQuestsDownload(context, userData);
      }
    } catch (Exception e) {
      // Any exception stops loading at that point; lists filled before it keep their entries.
      e.printStackTrace();
    }
  }

  /**
   * Stores the raw museum JSON per user; it is parsed again on every load by getUserData. A null
   * value is ignored.
   */
  public static void saveMuseums(Context context, String json, String username) {
    if ( json == null ) return;
    SharedPreferences sharedPrefs = context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = sharedPrefs.edit();
    editor.putString("museums-"+username, json);
    editor.commit();
  }

  /**
   * Returns null when no museums were saved for this username.
   */
  public static String getMuseums(Context context, String username) {
    SharedPreferences sharedPrefs = context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
    return sharedPrefs.getString("museums-"+username, null);
  }

  /**
   * Stores the raw quest JSON per user under "quests-<username>"; null is ignored and exceptions
   * are printed.
   */
  public static void saveQuests(Context context, String json, String username) {
    if ( json == null ) return;
    try {
      SharedPreferences sharedPrefs = context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = sharedPrefs.edit();
      editor.putString("quests-" + username, json);
      editor.commit();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns null when no quest JSON was saved for this username.
   */
  public static String getQuests(Context context, String username) {
    SharedPreferences sharedPrefs = context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
    return sharedPrefs.getString("quests-"+username, null);
  }

  /**
   * Parses a JSON array of museum objects into museumArr, replacing its contents. Each field is
   * copied only when its key exists and is not JSON null, so absent fields keep the Museum
   * defaults.
   */
  public static void parseMuseums(String json, ArrayList<Museum> museumArr) {

    if ( json == null ) return;

    // The list is cleared before parsing starts. Malformed JSON therefore leaves it empty, and a
    // failure partway through leaves only the museums before the failing entry.
    museumArr.clear();
    try {
      JSONArray jsonArr = new JSONArray(json);
      for (int a=0; a < jsonArr.length(); ++a) {
        JSONObject jsonObject = jsonArr.getJSONObject(a);
        String status = null;
        if ( jsonObject.has("status") && (!jsonObject.isNull("status")) ) status = jsonObject.getString("status");
        Museum museum = new Museum();
        if ( jsonObject.has("id") && (!jsonObject.isNull("id")) ) museum.setIdMuseum(jsonObject.getInt("id"));
        if ( jsonObject.has("user_id") && (!jsonObject.isNull("user_id")) ) museum.setUserId(jsonObject.getInt("user_id"));
        if ( jsonObject.has("name") && (!jsonObject.isNull("name")) ) museum.setName(jsonObject.getString("name"));
        if ( jsonObject.has("address") && (!jsonObject.isNull("address")) ) museum.setAddress(jsonObject.getString("address"));
        if ( jsonObject.has("latitude") && (!jsonObject.isNull("latitude")) ) {
          // Coordinates may come as strings or numbers. Strings have commas turned into dots
          // first, so "46,05" is parsed as 46.05; numeric values are read directly.
          if ( jsonObject.get("latitude") instanceof String ) {
            museum.setLocationLatitude(Double.parseDouble(jsonObject.getString("latitude").replace(",", ".") ));
          } else {
            museum.setLocationLatitude(jsonObject.getDouble("latitude"));
          }
        }
        if ( jsonObject.has("longitude") && (!jsonObject.isNull("longitude")) ) {
          if ( jsonObject.get("longitude") instanceof String ) {
            museum.setLocationLongitude(Double.parseDouble(jsonObject.getString("longitude").replace(",", ".") ));
          } else {
            museum.setLocationLongitude(jsonObject.getDouble("longitude"));
          }
        }
        if ( jsonObject.has("telephone") && (!jsonObject.isNull("telephone")) ) museum.setTelephone(jsonObject.getString("telephone"));
        if ( jsonObject.has("email") && (!jsonObject.isNull("email")) ) museum.setEmail(jsonObject.getString("email"));
        if ( jsonObject.has("open_hours") && (!jsonObject.isNull("open_hours")) ) museum.setOpenHours(jsonObject.getString("open_hours"));
        if ( jsonObject.has("website") && (!jsonObject.isNull("website")) ) museum.setWebsite(jsonObject.getString("website"));
        // Spaces are removed from the photo, image and thumbnail values, so "img 1.jpg" becomes
        // "img1.jpg".
        if ( jsonObject.has("photo") && (!jsonObject.isNull("photo")) ) museum.setPhoto(jsonObject.getString("photo").replace(" ", ""));
        if ( jsonObject.has("image") && (!jsonObject.isNull("image")) ) museum.setImage(jsonObject.getString("image").replace(" ", ""));
        if ( jsonObject.has("thumbnail") && (!jsonObject.isNull("thumbnail")) ) museum.setThumbnail(jsonObject.getString("thumbnail").replace(" ", ""));
        if ( jsonObject.has("map") && (!jsonObject.isNull("map")) ) museum.setMap(jsonObject.getString("map"));
        // Each entry of "maps" becomes a Map appended to museum.mapsArr in array order; the floor
        // is kept as a string and width and height as ints.
        if ( jsonObject.has("maps") && (!jsonObject.isNull("maps")) ) {
          JSONArray mapsArr = jsonObject.getJSONArray("maps");
          for (int k=0; k < mapsArr.length(); ++k) {
            JSONObject mapObj = mapsArr.getJSONObject(k);
            Map map = new Map();
            if ( mapObj.has("floor") &&  (!mapObj.isNull("floor"))) map.setFloor(mapObj.getString("floor"));
            // All backslashes are removed from the map path, so "maps\/f1.png" becomes
            // "maps/f1.png".
            if ( mapObj.has("map") &&  (!mapObj.isNull("map"))) map.setMap(mapObj.getString("map").replace("\\", ""));
            if ( mapObj.has("width") &&  (!mapObj.isNull("width"))) map.setWidth(mapObj.getInt("width"));
            if ( mapObj.has("height") &&  (!mapObj.isNull("height"))) map.setHeight(mapObj.getInt("height"));
            museum.mapsArr.add(map);
          }
        }
        if ( jsonObject.has("created_at") && (!jsonObject.isNull("created_at")) ) museum.setCreatedAt(jsonObject.getString("created_at"));
        if ( jsonObject.has("updated_at") && (!jsonObject.isNull("updated_at")) )  museum.setUpdatedAt(jsonObject.getString("updated_at"));
        // A museum is added only after all of its fields and maps have been read, so an exception
        // never leaves a half-built museum in the list.
        museumArr.add(museum);
      } // for (int a=0; a < jsonArr.length(); ++a) {
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Parses a JSON array of quests into questsArr, replacing its contents. Each quest's "points"
   * become Sight objects and each point's "challenge" entries become Games that carry only ids and
   * timestamps.
   */
  public static void parseQuests(String json, ArrayList<Quest> questsArr) {

    if ( json == null ) return;

    // Clearing first means a parse failure leaves only the quests read before it.
    questsArr.clear();
    try {

      JSONArray jsonArr = new JSONArray(json);
      for (int a=0; a < jsonArr.length(); ++a) {
        JSONObject jsonObj = jsonArr.getJSONObject(a);
        String publishedAt = null;
        if ( jsonObj.has("published_at") && (!jsonObj.isNull("published_at")) ) publishedAt = jsonObj.getString("published_at");
        // Entries whose published_at is missing, null or empty are skipped, so unpublished quests
        // never reach questsArr.
        if ( publishedAt == null || publishedAt.isEmpty() ) continue;
        Quest quest = new Quest();
        if ( jsonObj.has("id") && (!jsonObj.isNull("id")) ) quest.setIdQuest(jsonObj.getInt("id"));
        if ( jsonObj.has("user_id") && (!jsonObj.isNull("user_id")) ) quest.setUserId(jsonObj.getInt("user_id"));
        if ( jsonObj.has("start_point_id") && (!jsonObj.isNull("start_point_id")) ) quest.setStartPointId(jsonObj.getInt("start_point_id"));
        if ( jsonObj.has("mission_type") ) quest.setMissionType(jsonObj.getInt("mission_type"));
        if ( jsonObj.has("unique_id") ) quest.setUniqueId(jsonObj.getString("unique_id"));
        // Any non-zero integer counts as private; 0 counts as not private.
        if ( jsonObj.has("private") ) quest.setPrivate(jsonObj.getInt("private")==0 ? false : true);
        if ( jsonObj.has("selected_number_of_games") && (!jsonObj.isNull("selected_number_of_games")) ) quest.setSelectedNumberOfGames(jsonObj.getInt("selected_number_of_games"));
        if ( jsonObj.has("max_distance_from_sight") && (!jsonObj.isNull("max_distance_from_sight")) ) quest.setMaxDistanceFromSight(jsonObj.getInt("max_distance_from_sight"));
        if ( jsonObj.has("avtor") && (!jsonObj.isNull("avtor")) ) quest.setAvtor(jsonObj.getString("avtor"));
        if ( jsonObj.has("name") && (!jsonObj.isNull("name")) ) quest.setName(jsonObj.getString("name"));
        if ( jsonObj.has("type") && (!jsonObj.isNull("type")) ) quest.setType(jsonObj.getString("type"));
        if ( jsonObj.has("color") && (!jsonObj.isNull("color")) ) quest.setColor(jsonObj.getString("color"));
        if ( jsonObj.has("location") && (!jsonObj.isNull("location")) ) quest.setPlace(jsonObj.getString("location"));
        if ( jsonObj.has("duration") && (!jsonObj.isNull("duration")) ) quest.setDuration(jsonObj.getString("duration"));
        if ( jsonObj.has("distance") && (!jsonObj.isNull("distance")) ) quest.setDistance(jsonObj.getString("distance"));
        if ( jsonObj.has("description") && (!jsonObj.isNull("description")) ) quest.setDescription(jsonObj.getString("description"));
        // When both "description" and "desc" are present, "desc" is set second and wins.
        if ( jsonObj.has("desc") && (!jsonObj.isNull("desc")) ) quest.setDescription(jsonObj.getString("desc"));
        if ( jsonObj.has("desc_in") && (!jsonObj.isNull("desc_in")) ) quest.setDescIn(jsonObj.getString("desc_in"));
        if ( jsonObj.has("photo") && (!jsonObj.isNull("photo")) ) quest.setPhoto(jsonObj.getString("photo").replace(" ", ""));
        if ( jsonObj.has("thumb") && (!jsonObj.isNull("thumb")) ) quest.setThumb(jsonObj.getString("thumb").replace(" ", ""));
        if ( jsonObj.has("badge_desc") && (!jsonObj.isNull("badge_desc")) ) quest.setBadgeDesc(jsonObj.getString("badge_desc"));
        if ( jsonObj.has("progress_badge") && (!jsonObj.isNull("progress_badge")) ) quest.setProgressBadge(jsonObj.getString("progress_badge").replace(" ", ""));
        if ( jsonObj.has("complete_badge") && (!jsonObj.isNull("complete_badge")) ) quest.setCompleteBadge(jsonObj.getString("complete_badge").replace(" ", ""));
        if ( jsonObj.has("valid_days") && (!jsonObj.isNull("valid_days")) ) quest.setValidDays(jsonObj.getString("valid_days"));
        if ( jsonObj.has("lang") && (!jsonObj.isNull("lang")) ) quest.setLang(jsonObj.getString("lang"));
        if ( jsonObj.has("published_at") && (!jsonObj.isNull("published_at")) ) quest.setPublishedAt(jsonObj.getString("published_at"));
        if ( jsonObj.has("created_at") && (!jsonObj.isNull("created_at")) ) quest.setCreatedAt(jsonObj.getString("created_at"));
        if ( jsonObj.has("updated_at") && (!jsonObj.isNull("updated_at")) ) quest.setUpdatedAt(jsonObj.getString("updated_at"));
        if ( jsonObj.has("badge_animation") ) quest.setBadgeAnimation(jsonObj.getInt("badge_animation"));
        // Counts challenges across all points of this quest; it is later used by getLimitPoints.
        int numberOfMysteries = 0;
        if ( jsonObj.has("points") && (!jsonObj.isNull("points")) ) {
          JSONArray pointArr = jsonObj.getJSONArray("points");
          for (int b = 0; b < pointArr.length(); ++b) {
            JSONObject jsonObj2 = pointArr.getJSONObject(b);
            Sight sight = new Sight();
            if ( jsonObj2.has("id") && (!jsonObj2.isNull("id")) ) sight.setIdSight(jsonObj2.getInt("id"));
            if ( jsonObj2.has("title") && (!jsonObj2.isNull("title")) ) sight.setTitle(jsonObj2.getString("title"));
            if ( jsonObj2.has("address") && (!jsonObj2.isNull("address")) ) sight.setAddress(jsonObj2.getString("address"));
            if ( jsonObj2.has("description") && (!jsonObj2.isNull("description")) ) sight.setDescription(jsonObj2.getString("description"));
            if ( jsonObj2.has("audio") && (!jsonObj2.isNull("audio")) ) sight.setAudio(jsonObj2.getString("audio"));
            if ( jsonObj2.has("activity") && (!jsonObj2.isNull("activity")) ) sight.setActivity(jsonObj2.getString("activity"));
            if ( jsonObj2.has("photos") && (!jsonObj2.isNull("photos")) ) sight.setPhotos(jsonObj2.getString("photos"));
            if ( jsonObj2.has("mission_id") && (!jsonObj2.isNull("mission_id")) ) sight.setMissionId(jsonObj2.getString("mission_id"));
            // The floor is read as an int here.
            if ( jsonObj2.has("floor") && (!jsonObj2.isNull("floor")) ) sight.setFloor(jsonObj2.getInt("floor"));
            // Each coordinate is parsed in its own try, so a bad value leaves that coordinate at
            // its default and the sight is still added. Commas are not converted here, so "46,05"
            // fails to parse.
            if ( jsonObj2.has("latitude") && (!jsonObj2.isNull("latitude")) ) {
              try {
                sight.setLatitude(Double.parseDouble(jsonObj2.getString("latitude")));
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
            if ( jsonObj2.has("longitude") && (!jsonObj2.isNull("longitude")) ) {
              try {
                sight.setLongitude(Double.parseDouble(jsonObj2.getString("longitude")));
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
            // The "thumb" value has its spaces removed and is stored as the sight thumbnail.
            if ( jsonObj2.has("thumb") && (!jsonObj2.isNull("thumb")) ) sight.setThumbnail(jsonObj2.getString("thumb").replace(" ", ""));
            // A missing or null game_card_id is stored as 0.
            if ( jsonObj2.has("game_card_id") && (!jsonObj2.isNull("game_card_id")) ) {
              sight.setGameCardId(jsonObj2.getInt("game_card_id"));
            } else {
              sight.setGameCardId(0);
            }
            if ( jsonObj2.has("created_at") && (!jsonObj2.isNull("created_at")) ) sight.setCreatedAt(jsonObj2.getString("created_at"));
            if ( jsonObj2.has("updated_at") && (!jsonObj2.isNull("updated_at")) ) sight.setUpdatedAt(jsonObj2.getString("updated_at"));
            // The count is increased by the whole array length before the games are built; points
            // with 2, 0 and 4 challenges give numberOfMysteries = 6.
            if ( jsonObj2.has("challenge") && (!jsonObj2.isNull("challenge")) ) {
              JSONArray gameArr = jsonObj2.getJSONArray("challenge");
              numberOfMysteries += gameArr.length();
              for (int c = 0; c < gameArr.length(); ++c) {
                JSONObject jsonObj3 = gameArr.getJSONObject(c);
                Game game = new Game();
                // Only the id and timestamps are read here; questions and answers come from the
                // downloaded-quest JSON handled by parseQuestsDownloaded.
                if ( jsonObj3.has("id") && (!jsonObj3.isNull("id")) ) game.setIdGame(jsonObj3.getInt("id"));
                if ( jsonObj3.has("created_at") && (!jsonObj3.isNull("created_at")) ) game.setCreatedAt(jsonObj3.getString("created_at"));
                if ( jsonObj3.has("updated_at") && (!jsonObj3.isNull("updated_at")) )  game.setUpdatedAt(jsonObj3.getString("updated_at"));

                sight.gamesArr.add(game);
              }
            }
            quest.sightsArr.add(sight);
          } // for (int b = 0; b < pointArr.length(); ++b) {
        }
        // Set after all points are read, so it covers every challenge of the quest.
        quest.setNumberOfMysteries(numberOfMysteries);
        questsArr.add(quest);
      } // for (int a=0; a < jsonArr.length(); ++a) {
    } catch (Exception e) {
      // Quests added before the failing entry stay in the list.
      e.printStackTrace();
    }
  }

    /**
     * Parses a single quest object with the same field rules as parseQuests, but a quest without
     * published_at is still returned. Returns null for null input or when any exception occurs,
     * never a partly filled quest.
     */
    public static Quest parseOneQuests(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject jsonObj = new JSONObject(json);
            String publishedAt = null;
            if (jsonObj.has("published_at") && (!jsonObj.isNull("published_at")))
                publishedAt = jsonObj.getString("published_at");
            Quest quest = new Quest();
            if (jsonObj.has("id") && (!jsonObj.isNull("id")))
                quest.setIdQuest(jsonObj.getInt("id"));
            if (jsonObj.has("user_id") && (!jsonObj.isNull("user_id")))
                quest.setUserId(jsonObj.getInt("user_id"));
            if (jsonObj.has("start_point_id") && (!jsonObj.isNull("start_point_id")))
                quest.setStartPointId(jsonObj.getInt("start_point_id"));
            if (jsonObj.has("mission_type"))
                quest.setMissionType(jsonObj.getInt("mission_type"));
            if (jsonObj.has("unique_id"))
                quest.setUniqueId(jsonObj.getString("unique_id"));
            if (jsonObj.has("private"))
                quest.setPrivate(jsonObj.getInt("private") == 0 ? false : true);
            if (jsonObj.has("selected_number_of_games") && (!jsonObj.isNull("selected_number_of_games")))
                quest.setSelectedNumberOfGames(jsonObj.getInt("selected_number_of_games"));
            if (jsonObj.has("max_distance_from_sight") && (!jsonObj.isNull("max_distance_from_sight")))
                quest.setMaxDistanceFromSight(jsonObj.getInt("max_distance_from_sight"));
            if (jsonObj.has("avtor") && (!jsonObj.isNull("avtor")))
                quest.setAvtor(jsonObj.getString("avtor"));
            if (jsonObj.has("name") && (!jsonObj.isNull("name")))
                quest.setName(jsonObj.getString("name"));
            if (jsonObj.has("type") && (!jsonObj.isNull("type")))
                quest.setType(jsonObj.getString("type"));
            if (jsonObj.has("color") && (!jsonObj.isNull("color")))
                quest.setColor(jsonObj.getString("color"));
            if (jsonObj.has("location") && (!jsonObj.isNull("location")))
                quest.setPlace(jsonObj.getString("location"));
            if (jsonObj.has("duration") && (!jsonObj.isNull("duration")))
                quest.setDuration(jsonObj.getString("duration"));
            if (jsonObj.has("distance") && (!jsonObj.isNull("distance")))
                quest.setDistance(jsonObj.getString("distance"));
            if (jsonObj.has("description") && (!jsonObj.isNull("description")))
                quest.setDescription(jsonObj.getString("description"));
            if (jsonObj.has("desc") && (!jsonObj.isNull("desc")))
                quest.setDescription(jsonObj.getString("desc"));
            if (jsonObj.has("desc_in") && (!jsonObj.isNull("desc_in")))
                quest.setDescIn(jsonObj.getString("desc_in"));
            if (jsonObj.has("photo") && (!jsonObj.isNull("photo")))
                quest.setPhoto(jsonObj.getString("photo").replace(" ", ""));
            if (jsonObj.has("thumb") && (!jsonObj.isNull("thumb")))
                quest.setThumb(jsonObj.getString("thumb").replace(" ", ""));
            if (jsonObj.has("badge_desc") && (!jsonObj.isNull("badge_desc")))
                quest.setBadgeDesc(jsonObj.getString("badge_desc"));
            if (jsonObj.has("progress_badge") && (!jsonObj.isNull("progress_badge")))
                quest.setProgressBadge(jsonObj.getString("progress_badge").replace(" ", ""));
            if (jsonObj.has("complete_badge") && (!jsonObj.isNull("complete_badge")))
                quest.setCompleteBadge(jsonObj.getString("complete_badge").replace(" ", ""));
            if (jsonObj.has("valid_days") && (!jsonObj.isNull("valid_days")))
                quest.setValidDays(jsonObj.getString("valid_days"));
            if (jsonObj.has("lang") && (!jsonObj.isNull("lang")))
                quest.setLang(jsonObj.getString("lang"));
            if (jsonObj.has("published_at") && (!jsonObj.isNull("published_at")))
                quest.setPublishedAt(jsonObj.getString("published_at"));
            if (jsonObj.has("created_at") && (!jsonObj.isNull("created_at")))
                quest.setCreatedAt(jsonObj.getString("created_at"));
            if (jsonObj.has("updated_at") && (!jsonObj.isNull("updated_at")))
                quest.setUpdatedAt(jsonObj.getString("updated_at"));
            if (jsonObj.has("badge_animation"))
                quest.setBadgeAnimation(jsonObj.getInt("badge_animation"));
            // Built the same way as in parseQuests: the total number of challenge entries across
            // all points.
            int numberOfMysteries = 0;
            if (jsonObj.has("points") && (!jsonObj.isNull("points"))) {
                JSONArray pointArr = jsonObj.getJSONArray("points");
                for (int b = 0; b < pointArr.length(); ++b) {
                    JSONObject jsonObj2 = pointArr.getJSONObject(b);
                    Sight sight = new Sight();
                    if (jsonObj2.has("id") && (!jsonObj2.isNull("id")))
                        sight.setIdSight(jsonObj2.getInt("id"));
                    if (jsonObj2.has("title") && (!jsonObj2.isNull("title")))
                        sight.setTitle(jsonObj2.getString("title"));
                    if (jsonObj2.has("address") && (!jsonObj2.isNull("address")))
                        sight.setAddress(jsonObj2.getString("address"));
                    if (jsonObj2.has("description") && (!jsonObj2.isNull("description")))
                        sight.setDescription(jsonObj2.getString("description"));
                    if (jsonObj2.has("audio") && (!jsonObj2.isNull("audio")))
                        sight.setAudio(jsonObj2.getString("audio"));
                    if (jsonObj2.has("activity") && (!jsonObj2.isNull("activity")))
                        sight.setActivity(jsonObj2.getString("activity"));
                    if (jsonObj2.has("photos") && (!jsonObj2.isNull("photos")))
                        sight.setPhotos(jsonObj2.getString("photos"));
                    if (jsonObj2.has("mission_id") && (!jsonObj2.isNull("mission_id")))
                        sight.setMissionId(jsonObj2.getString("mission_id"));
                    // Each coordinate is parsed in its own try as in parseQuests, with no comma
                    // conversion; a failure keeps the default value.
                    if (jsonObj2.has("latitude") && (!jsonObj2.isNull("latitude"))) {
                        try {
                            sight.setLatitude(Double.parseDouble(jsonObj2.getString("latitude")));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (jsonObj2.has("longitude") && (!jsonObj2.isNull("longitude"))) {
                        try {
                            sight.setLongitude(Double.parseDouble(jsonObj2.getString("longitude")));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (jsonObj2.has("thumb") && (!jsonObj2.isNull("thumb")))
                        sight.setThumbnail(jsonObj2.getString("thumb").replace(" ", ""));
                    if (jsonObj2.has("game_card_id") && (!jsonObj2.isNull("game_card_id"))) {
                        sight.setGameCardId(jsonObj2.getInt("game_card_id"));
                    } else {
                        sight.setGameCardId(0);
                    }
                    if (jsonObj2.has("created_at") && (!jsonObj2.isNull("created_at")))
                        sight.setCreatedAt(jsonObj2.getString("created_at"));
                    if (jsonObj2.has("updated_at") && (!jsonObj2.isNull("updated_at")))
                        sight.setUpdatedAt(jsonObj2.getString("updated_at"));
                    if (jsonObj2.has("challenge") && (!jsonObj2.isNull("challenge"))) {
                        JSONArray gameArr = jsonObj2.getJSONArray("challenge");
                        numberOfMysteries += gameArr.length();
                        for (int c = 0; c < gameArr.length(); ++c) {
                            JSONObject jsonObj3 = gameArr.getJSONObject(c);
                            Game game = new Game();
                            if (jsonObj3.has("id") && (!jsonObj3.isNull("id")))
                                game.setIdGame(jsonObj3.getInt("id"));
                            if (jsonObj3.has("created_at") && (!jsonObj3.isNull("created_at")))
                                game.setCreatedAt(jsonObj3.getString("created_at"));
                            if (jsonObj3.has("updated_at") && (!jsonObj3.isNull("updated_at")))
                                game.setUpdatedAt(jsonObj3.getString("updated_at"));
                            sight.gamesArr.add(game);
                        }
                    }
                    // Logs the coordinates the sight ended up with, which shows whether the
                    // tolerant parsing above kept the default values.
                    Common.log(TAG, "insert sight lat:" + sight.getLatitude() + " lon:" + sight.getLongitude());
                    quest.sightsArr.add(sight);
                } // for (int b = 0; b < pointArr.length(); ++b) {
            }
            quest.setNumberOfMysteries(numberOfMysteries);
            return quest;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception, so callers must handle a null result.
        return null;
    }

    /**
     * Stores downloaded-quest JSON under "<idQuest>-<username>" with no prefix. loadQuestsDownload
     * reads "<idQuest>-<settings.getLanguageString()>", so a record is found there only when the
     * value passed as username equals that language string; for quest 12 and "en" the key is
     * "12-en".
     */
    public static void saveQuestDownload(Context context, int idQuest, String json, String username) {
        try {
            SharedPreferences sharedPrefs = context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPrefs.edit();
            String key = idQuest + "-" + username;
            editor.putString(key, json);
            editor.commit();
        } catch (Exception e) {
            Common.exception(e);
        }
    }

  /**
   * Builds a QuestDownload, with sights, photos, games and answers, from a single quest object.
   * Any exception, including one from malformed or unexpected input, makes it return null instead
   * of a partly built object.
   */
  public static QuestDownload parseQuestsDownloaded(String json) {
    QuestDownload questDownload = null;
    try {
      JSONObject jsonObj = new JSONObject(json);
      questDownload = new QuestDownload();
      // id and user_id are read whenever the keys exist.
      if ( jsonObj.has("id") ) questDownload.setIdQuestDownload(jsonObj.getInt("id"));
      if ( jsonObj.has("user_id") ) questDownload.setUserId(jsonObj.getInt("user_id"));
      if ( jsonObj.has("start_point_id") && (!jsonObj.isNull("start_point_id")) ) questDownload.setStartPointId(jsonObj.getInt("start_point_id"));
      if ( jsonObj.has("mission_type") ) questDownload.setMissionType(jsonObj.getInt("mission_type"));
      // Absent or JSON null is_corona means true; a boolean is used as is; an integer is true
      // unless it is 0; any other type, such as the string "1", gives false.
      if ( jsonObj.has("is_corona") ) {
        if ( jsonObj.isNull("is_corona") ) {
          questDownload.setCorona(true);
        } else {
          Object obj = jsonObj.get("is_corona");
          if (obj instanceof Boolean) {
            questDownload.setCorona(jsonObj.getBoolean("is_corona"));
          } else if (obj instanceof Integer) {
            questDownload.setCorona((jsonObj.getInt("is_corona") == 0) ? false : true);
          } else {
            questDownload.setCorona(false);
          }
        }
      } else {
        questDownload.setCorona(true);
      }
      if ( jsonObj.has("unique_id") ) questDownload.setUniqueId(jsonObj.getString("unique_id"));
      if ( jsonObj.has("private") ) questDownload.setPrivate(jsonObj.getInt("private")==0 ? false : true);
      if ( jsonObj.has("name") ) questDownload.setName(jsonObj.getString("name"));
      if ( jsonObj.has("type") ) questDownload.setType(jsonObj.getString("type"));
      if ( jsonObj.has("color") ) questDownload.setColor(jsonObj.getString("color"));
      if ( jsonObj.has("selected_number_of_games") && (!jsonObj.isNull("selected_number_of_games")) ) questDownload.setSelectedNumberOfGames(jsonObj.getInt("selected_number_of_games"));
      if ( jsonObj.has("max_distance_from_sight") && (!jsonObj.isNull("max_distance_from_sight")) ) questDownload.setMaxDistanceFromSight(jsonObj.getInt("max_distance_from_sight"));
      if ( jsonObj.has("avtor") && (!jsonObj.isNull("avtor")) ) questDownload.setAvtor(jsonObj.getString("avtor"));
      if ( jsonObj.has("location") ) questDownload.setLocation(jsonObj.getString("location"));
      if ( jsonObj.has("duration") ) {}
      // "desc" is read first and "desc_in" second, so when both are present the description ends
      // up as the desc_in value.
      if ( jsonObj.has("desc") && (!jsonObj.isNull("desc")) ) questDownload.setDescription(jsonObj.getString("desc"));
      if ( jsonObj.has("desc_in") ) questDownload.setDescription(jsonObj.getString("desc_in"));
      // The photo and badge values are stored as received, without the space removal that
      // parseQuests applies.
      if ( jsonObj.has("photo") ) questDownload.setPhoto(jsonObj.getString("photo"));
      if ( jsonObj.has("progress_badge") ) questDownload.setBadgeInprogress(jsonObj.getString("progress_badge"));
      if ( jsonObj.has("complete_badge") ) questDownload.setBadgeCompleted(jsonObj.getString("complete_badge"));
      if ( jsonObj.has("lang") ) questDownload.setLang(jsonObj.getString("lang"));
      if ( jsonObj.has("published_at") ) questDownload.setPublishedAt(jsonObj.getString("published_at"));
      if ( jsonObj.has("updated_at") ) questDownload.setUpdatedAt(jsonObj.getString("updated_at"));
      if ( jsonObj.has("badge_animation") ) questDownload.setBadgeAnimation(jsonObj.getInt("badge_animation"));
      // Each point becomes a SightDownload added in array order, with its photos and games nested
      // inside it.
      if ( jsonObj.has("points") ) {
        JSONArray pointArr = jsonObj.getJSONArray("points");
        for (int b=0; b < pointArr.length(); ++b) {
          JSONObject jsonObj2 = pointArr.getJSONObject(b);
          SightDownload sightDownload = new SightDownload();
          if ( jsonObj2.has("id") ) sightDownload.setIdSight(jsonObj2.getInt("id"));
          if ( jsonObj2.has("title") ) sightDownload.setTitle(jsonObj2.getString("title"));
          if ( jsonObj2.has("address") && (!jsonObj2.isNull("address")) ) sightDownload.setAddress(jsonObj2.getString("address"));
          if ( jsonObj2.has("audio") && (!jsonObj2.isNull("audio")) ) sightDownload.setAudio(jsonObj2.getString("audio"));
          if ( jsonObj2.has("activity") ) sightDownload.setActivity(jsonObj2.getString("activity"));
          if ( jsonObj2.has("thumb") ) sightDownload.setThumb(jsonObj2.getString("thumb"));
          // A missing or null game_card_id is stored as 0, as in the other parsers.
          if ( jsonObj2.has("game_card_id") && (!jsonObj2.isNull("game_card_id")) ) {
            sightDownload.setGameCardId(jsonObj2.getInt("game_card_id"));
          } else {
            sightDownload.setGameCardId(0);
          }
          if ( jsonObj2.has("created_at") ) sightDownload.setCreatedAt(jsonObj2.getString("created_at"));
          if ( jsonObj2.has("updated_at") ) sightDownload.setUpdatedAt(jsonObj2.getString("updated_at"));
          // Coordinates accept strings with a comma decimal separator, as in parseMuseums. This
          // parse has no local try, so an unparsable coordinate ends the whole method with null.
          if (jsonObj2.has("latitude") && (!jsonObj2.isNull("latitude"))) {
            if ( jsonObj2.get("latitude") instanceof String ) {
              sightDownload.setLatitude(Double.parseDouble(jsonObj2.getString("latitude").replace(",", ".") ));
            } else {
              sightDownload.setLatitude(jsonObj2.getDouble("latitude"));
            }
          }
          if (jsonObj2.has("longitude") && (!jsonObj2.isNull("longitude"))) {
            if ( jsonObj2.get("longitude") instanceof String ) {
              sightDownload.setLongitude(Double.parseDouble(jsonObj2.getString("longitude").replace(",", ".") ));
            } else {
              sightDownload.setLongitude(jsonObj2.getDouble("longitude"));
            }
          }

          // "photos" is a string holding a JSON array. It is passed through
          // Common.convertHtmlEntetyToSting and the result is parsed as the array.
          if ( jsonObj2.has("photos") ) {
            try {
              String photos = jsonObj2.getString("photos");
              String photosStr = Common.convertHtmlEntetyToSting(photos);
              Common.log(TAG, "parseExc:" + photosStr);
              JSONArray photoArr = new JSONArray(photosStr);
              for (int c=0; c < photoArr.length(); ++c) {
                JSONObject jsonObj3 = photoArr.getJSONObject(c);
                Photo photo = new Photo();
                // Each photo entry carries its id and source inside a nested "photo" object; the
                // description, horizontal and source fields sit on the outer entry.
                if ( jsonObj3.has("photo") ) {
                  JSONObject jsonObj4 = jsonObj3.getJSONObject("photo");
                  if ( jsonObj4.has("photo_id") ) photo.setPhotoId(jsonObj4.getInt("photo_id"));
                  if ( jsonObj4.has("photo_src") ) photo.setPhotoSrc(jsonObj4.getString("photo_src"));
                }
                if ( jsonObj3.has("description") ) photo.setDescription(Common.convertHtmlEntetyToSting(jsonObj3.getString("description")));
                if ( jsonObj3.has("horizontal") ) photo.setHorizontal(jsonObj3.getString("horizontal"));
                if ( jsonObj3.has("source") ) photo.setSource(jsonObj3.getString("source"));
                sightDownload.photoArr.add(photo);
              }
            } catch (Exception e) {
              // A photo parsing failure is caught here, so the sight keeps the photos added before
              // the failure and parsing goes on with its remaining fields.
              e.printStackTrace();
            }
          }
          if ( jsonObj2.has("description") ) sightDownload.setDescription(jsonObj2.getString("description"));
          if ( jsonObj2.has("date") ) sightDownload.setDate(jsonObj2.getString("date"));
          if ( jsonObj2.has("type") ) sightDownload.setType(jsonObj2.getString("type"));
          if ( jsonObj2.has("material") ) sightDownload.setMaterial(jsonObj2.getString("material"));
          if ( jsonObj2.has("site") ) sightDownload.setSite(jsonObj2.getString("site"));
          if ( jsonObj2.has("author") ) sightDownload.setAuthor(jsonObj2.getString("author"));
          // Each challenge becomes a Game appended to the sight in array order; its answer is read
          // according to its type.
          if ( jsonObj2.has("challenge") ) {
            JSONArray gameArr = jsonObj2.getJSONArray("challenge");
            for (int c=0; c < gameArr.length(); ++c) {
              JSONObject jsonObj3 = gameArr.getJSONObject(c);
              Game game = new Game();
              if ( jsonObj3.has("id") ) game.setIdGame(jsonObj3.getInt("id"));
              if ( jsonObj3.has("name") ) game.setName(jsonObj3.getString("name"));
              if ( jsonObj3.has("type") ) game.setType(jsonObj3.getString("type"));
              // Spaces are removed from the game image, as for other image paths.
              if ( jsonObj3.has("image") ) game.setImage(jsonObj3.getString("image").replace(" ", ""));
              if ( jsonObj3.has("question") ) game.setQuestion(jsonObj3.getString("question"));
              if ( jsonObj3.has("created_at") ) game.setCreatedAt(jsonObj3.getString("created_at"));
              if ( jsonObj3.has("updated_at") ) game.setUpdatedAt(jsonObj3.getString("updated_at"));
              if ( jsonObj3.has("name") ) game.setName(jsonObj3.getString("name"));
              if ( jsonObj3.has("description") ) game.setDescription(jsonObj3.getString("description"));
              if ( jsonObj3.has("sortorder") ) game.setSortorder(jsonObj3.getInt("sortorder"));
                // The answer's meaning depends on the type. For "abcd" it is a string holding an
                // array, for example
                // [{"answer":"Oak","correct":true},{"answer":"Pine","correct":false}], which
                // yields two Answer objects. Types other than the four handled here get no answer
                // data.
                if ( game.getType().equals("abcd") ) {
                  String answer = jsonObj3.getString("answer");
                  JSONArray answersArr = new JSONArray(answer);
                  for (int d=0; d < answersArr.length(); ++d) {
                    JSONObject jsonObj4 = answersArr.getJSONObject(d);
                    Answer answer2 = new Answer();
                    answer2.answer = jsonObj4.getString("answer");
                    answer2.correct = jsonObj4.getBoolean("correct");
                    game.answersArr.add(answer2);
                  }
                } else if (game.getType().equals("difference")) {
                  // For "difference" the answer string holds an object such as
                  // {"photo":"p.jpg","x":120,"y":80}, which sets the answer photo and the point
                  // 120, 80.
                  String answer = jsonObj3.getString("answer");
                  JSONObject answerObj = new JSONObject(answer);
                  game.setAnswerPhoto(answerObj.getString("photo"));
                  game.setAnswerX(answerObj.getInt("x"));
                  game.setAnswerY(answerObj.getInt("y"));
                } else if ( game.getType().equals("overlay") ) {
                  // An "overlay" answer is stored as the raw string without further parsing.
                  game.setOverlay(jsonObj3.getString("answer"));
                } else if ( game.getType().equals("fillout") ) {
                  game.setFilloutAnswer(jsonObj3.getString("answer"));
                  // case_sensitive is true unless it is 0; when the key is absent the Game keeps
                  // its default.
                  if ( jsonObj3.has("case_sensitive") ) game.setCaseSensitive((jsonObj3.getInt("case_sensitive")==0) ? false : true);
                }
              sightDownload.gamesArr.add(game);
            }
          }
          // A sight is added only after all its challenges parse, since any exception above
          // abandons the whole quest download.
          questDownload.sightDownloadArr.add(sightDownload);
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      // Any failure outside the photo block discards everything parsed so far.
      return null;
    }
    return questDownload;
  }

  /**
   * Rebuilds downloadQuestsArr from stored JSON, which saveQuestDownload keeps in the server
   * format, so it is read with parseQuestsDownloaded. Only quests already in questsArr are looked up, so
   * questsArr must be filled first, as getUserData does. The list is cleared before loading, so
   * quests whose stored JSON is gone disappear from it.
   */
  public static void loadQuestsDownload(Context context, UserData userData) {
    try {
      // Settings supplies the language string that forms the second part of each stored key.
      Settings settings = Settings.getInstance(context);
      SharedPreferences sharedPrefs = context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
      userData.downloadQuestsArr.clear();
      for (Quest quest : userData.questsArr) {
        // The lookup key is the quest id joined to the language string, such as "12-en", matching
        // saveQuestDownload when it was given that same string.
        String json = sharedPrefs.getString(quest.getIdQuest() + "-" + settings.getLanguageString(), null);
        if ( json == null ) continue;
        // a broken stored quest is skipped, the rest are still loaded
        try {
          // A null result from parseQuestsDownloaded is skipped like a missing record.
          QuestDownload questDownload = parseQuestsDownloaded(json);
          if ( questDownload != null ) userData.downloadQuestsArr.add(questDownload);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns a quest to its unplayed state for one user: check-ins cleared, every game marked
   * unsolved and points set to 0. Flags and counters keyed without a username, such as challenge
   * points or badge counters, are not touched. Nothing happens if either argument is null.
   */
  public static void resetQuest(Context context, Quest quest, QuestDownload questDownload, String username) {
    if ( quest == null || questDownload == null ) return;
    try {
      // Type "in" uses the single indoor flag; any other type clears the outdoor flag of each
      // sight in quest.sightsArr.
      if ( quest.getType().equals("in") ) {
        QuestHandler.resetCheckInIndoor(context, quest.getIdQuest(), username);
      } else {
        for (Sight sight : quest.sightsArr) {
          QuestHandler.resetCheckInOutdoor(context, quest.getIdQuest(), sight.getIdSight(), username);
        }
      }

      // Games are taken from the downloaded quest, but the key uses quest.getIdQuest(), so both
      // objects must describe the same quest for the keys to match saveSolvedGame.
      for (SightDownload sightDownload : questDownload.sightDownloadArr) {
        for (Game game : sightDownload.gamesArr) {
          QuestHandler.resetSolvedGame(context, quest.getIdQuest(), sightDownload.getIdSight(), game.getIdGame(), username);
        }
      }
      // Points are reset last; a failure earlier in the method goes to Common.exception and leaves
      // the points unchanged.
      QuestHandler.resetPoints(context, quest.getIdQuest(), username);
    } catch (Exception e) {
      Common.exception(e);
    }
  }

  /**
   * Returns 80 percent of the maximum score, where the maximum is the number of mysteries times
   * Constants.GAME_POINTS; a quest with 5 mysteries gives 4 times GAME_POINTS.
   */
  public static float getLimitPoints(Quest quest) {
    int points = quest.getNumberOfMysteries() * Constants.GAME_POINTS;
    return 0.8f * points;
  }

  /**
   * Compares two timestamp strings. Both null gives true; only updatedAt null gives false; only
   * lastUpdate null gives true; otherwise the result is exact string equality, so "A" and "A"
   * match but "A" and "a" do not.
   */
  public static boolean isDateEquel(String updatedAt, String lastUpdate) {
    if ( updatedAt == null && lastUpdate == null ) {
      return true;
    } else if ( updatedAt == null && lastUpdate != null ) {
      return false;
    } else if ( updatedAt != null && lastUpdate == null ) {
      return true;
    } else {
      try {
        return updatedAt.equals(lastUpdate);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return true;
  }

  /**
   * Keeps a list of museum ids with no duplicates, stored as a JSON array string under
   * "museumToBeUpdated".
   */
  public static void saveMusumToUpdate(Context context, int idMuseum) {
    try {
      SharedPreferences sharedPrefs = context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = sharedPrefs.edit();
      String json = sharedPrefs.getString("museumToBeUpdated", null);
      // An absent or empty value starts a new one-element array, for example [3].
      if (json == null || json.isEmpty()) {
        JSONArray jsonArr = new JSONArray();
        jsonArr.put(idMuseum);
        editor.putString("museumToBeUpdated", jsonArr.toString());
        editor.commit();
      } else {
        JSONArray jsonArr = new JSONArray(json);
        boolean alreadyAdded = false;
        // Scans for the id; adding 5 to [3] stores [3,5], while adding 3 again finds it and writes
        // nothing.
        for (int a = 0; a < jsonArr.length(); ++a) {
          if (jsonArr.getInt(a) == idMuseum) {
            alreadyAdded = true;
            break;
          }
        }
        if (!alreadyAdded) {
          jsonArr.put(idMuseum);
          editor.putString("museumToBeUpdated", jsonArr.toString());
          editor.commit();
        }
      }
    } catch (Exception e) {
      // If the stored string is not a valid array of ints, the exception ends the method and
      // nothing is written.
      e.printStackTrace();
    }
  }

  /**
   * Returns the queued museum ids in insertion order, or an empty list when none are stored.
   */
  public static ArrayList<Integer> getMuseumToUpdate(Context context) {
    ArrayList<Integer> museumToBeUpdated = new ArrayList<Integer>();
    try {
      SharedPreferences sharedPrefs = context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
      String json = sharedPrefs.getString("museumToBeUpdated", null);
      if (json == null || json.isEmpty()) return museumToBeUpdated;
      JSONArray jsonArr = new JSONArray(json);
      for (int a = 0; a < jsonArr.length(); ++a) {
        int idMuseum = jsonArr.getInt(a);
        museumToBeUpdated.add(idMuseum);
      }
    } catch (Exception e) {
      // On a parse failure the list holds the ids read before the bad entry.
      e.printStackTrace();
    }
    return museumToBeUpdated;
  }

  /**
   * Rewrites the queue without the given id.
   */
  public static void removeMuseumToUpdate(Context context, int idMuseum) {
    try {
      SharedPreferences sharedPrefs = context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = sharedPrefs.edit();
      String json = sharedPrefs.getString("museumToBeUpdated", null);
      if (json == null || json.isEmpty()) return;
      JSONArray jsonArr = new JSONArray(json);
      JSONArray jsonArr2 = new JSONArray();

      for (int a = 0; a < jsonArr.length(); ++a) {
        int value = jsonArr.getInt(a);
        // Every matching entry is dropped, so [3,5] with id 3 becomes [5].
        if (value == idMuseum) continue;
        jsonArr2.put(value);
      }
      // Written even when the id was absent. Removing the last id stores [], which later reads as
      // a valid empty array rather than as a missing value.
      editor.putString("museumToBeUpdated", jsonArr2.toString());
      editor.commit();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The same de-duplicated id queue as saveMusumToUpdate, kept separately under
   * "questsToBeUpdated" for quest ids.
   */
  public static void saveQuestToUpdate(Context context, int idQuest) {
    try {
      SharedPreferences sharedPrefs = context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = sharedPrefs.edit();
      String json = sharedPrefs.getString("questsToBeUpdated", null);
      if (json == null || json.isEmpty()) {
        JSONArray jsonArr = new JSONArray();
        jsonArr.put(idQuest);
        editor.putString("questsToBeUpdated", jsonArr.toString());
        editor.commit();
      } else {
        JSONArray jsonArr = new JSONArray(json);
        boolean alreadyAdded = false;
        for (int a = 0; a < jsonArr.length(); ++a) {
          if (jsonArr.getInt(a) == idQuest) {
            alreadyAdded = true;
            break;
          }
        }
        if (!alreadyAdded) {
          jsonArr.put(idQuest);
          editor.putString("questsToBeUpdated", jsonArr.toString());
          editor.commit();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns the queued quest ids in insertion order; parse errors leave the ids read so far.
   */
  public static ArrayList<Integer> getQuestToUpdate(Context context) {
    ArrayList<Integer> questToBeUpdated = new ArrayList<Integer>();
    try {
      SharedPreferences sharedPrefs = context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
      String json = sharedPrefs.getString("questsToBeUpdated", null);
      if (json == null || json.isEmpty()) return questToBeUpdated;
      JSONArray jsonArr = new JSONArray(json);
      for (int a = 0; a < jsonArr.length(); ++a) {
        int idQuest = jsonArr.getInt(a);
        questToBeUpdated.add(idQuest);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return questToBeUpdated;
  }

  /**
   * Rebuilds the quest queue without every occurrence of idQuest and always writes the result.
   */
  public static void removeQuestToUpdate(Context context, int idQuest) {
    try {
      SharedPreferences sharedPrefs = context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = sharedPrefs.edit();
      String json = sharedPrefs.getString("questsToBeUpdated", null);
      if (json == null || json.isEmpty()) return;
      JSONArray jsonArr = new JSONArray(json);
      JSONArray jsonArr2 = new JSONArray();

      for (int a = 0; a < jsonArr.length(); ++a) {
        int value = jsonArr.getInt(a);
        if (value == idQuest) continue;
        jsonArr2.put(value);
      }
      editor.putString("questsToBeUpdated", jsonArr2.toString());
      editor.commit();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The key is per quest only, with no username, so the flag is shared by all users on the device.
   */
  public static void saveIsFirstTimerBadgeComplete(Context context, int idQuest, boolean isComplete) {
    try {
      String key = "firstTimeBadgeComplete-"+idQuest;
      SharedPreferences sharedPrefs = context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = sharedPrefs.edit();
      editor.putBoolean(key, isComplete);
      editor.commit();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The default is true when nothing was saved; false is returned only when reading fails or after
   * false was stored.
   */
  public static boolean isFirstTimerBadgeComplete(Context context, int idQuest) {
    try {
      String key = "firstTimeBadgeComplete-"+idQuest;
      SharedPreferences sharedPrefs = context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
      return sharedPrefs.getBoolean(key, true);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * After removal the flag reads as true again, its default.
   */
  public static void removeFirstTimerBadgeComplete(Context context, int idQuest) {
    try {
      String key = "firstTimeBadgeComplete-"+idQuest;
      SharedPreferences sharedPrefs = context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = sharedPrefs.edit();
      editor.remove(key);
      editor.commit();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Increments a per-quest counter: it reads the current value, adds one and writes it back, so
   * successive calls store 1, 2, 3. A null context does nothing.
   */
  public static void saveNumberBadgeComplete(Context context, int idQuest) {

    if ( context ==  null ) return;

    try {
      // Reading through getNumberBadgeComplete makes a missing key count up from 0.
      int i = getNumberBadgeComplete(context, idQuest);
      ++i;
      // The key is built with the same format in all three badge-counter methods, so they address
      // the same entry.
      String key = String.format("keyNumberBadgeComplete-%d", idQuest);
      SharedPreferences sharedPrefs = context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = sharedPrefs.edit();
      editor.putInt(key, i);
      editor.commit();
    } catch (Exception e) {
      Common.exception(e);
    }
  }

  public static int getNumberBadgeComplete(Context context, int idQuest) {

    // A null context, a missing key or any exception all give 0.
    if ( context ==  null ) return 0;

    int ret = 0;
    try {
      String key = String.format("keyNumberBadgeComplete-%d", idQuest);
      SharedPreferences sharedPrefs = context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
      ret = sharedPrefs.getInt(key, 0);
    } catch (Exception e) {}

    return ret;
  }

  /**
   * Stores 0 rather than removing the key; getNumberBadgeComplete returns 0 either way.
   */
  public static void resetNumberBadgeComplete(Context context, int idQuest) {

    if ( context ==  null ) return;

    try {
      String key = String.format("keyNumberBadgeComplete-%d", idQuest);
      SharedPreferences sharedPrefs = context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = sharedPrefs.edit();
      editor.putInt(key, 0);
      editor.commit();
    } catch (Exception e) {
      Common.exception(e);
    }
  }

  /**
   * Records per quest, with no username, that an offline map was downloaded; only true is ever
   * written here.
   */
  public static void saveUserDownloadOfflineMap(Context context, int idQuest) {
    try {
      String key = "saveUserDownloadOfflineMap_"+idQuest;
      SharedPreferences sharedPrefs = context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = sharedPrefs.edit();
      editor.putBoolean(key, true);
      editor.commit();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * False when nothing was saved or when reading fails.
   */
  public static boolean isUserDownloadOfflineMap(Context context, int idQuest) {
    try {
      String key = "saveUserDownloadOfflineMap_"+idQuest;
      SharedPreferences sharedPrefs = context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
      return sharedPrefs.getBoolean(key, false);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * After removal isUserDownloadOfflineMap reads false again.
   */
  public static void removeUserDownloadOfflineMap(Context context, int idQuest) {
    try {
      String key = "saveUserDownloadOfflineMap_"+idQuest;
      SharedPreferences sharedPrefs = context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = sharedPrefs.edit();
      editor.remove(key);
      editor.commit();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * A single app-wide flag, not keyed by quest or user; isQuestUpdateGeneral reads it with a
   * default of false.
   */
  public static void saveQuestUpdateGeneral(Context context, boolean isUpdateGeneral) {
    try {
      SharedPreferences sharedPrefs = context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = sharedPrefs.edit();
      editor.putBoolean("isUpdateGeneral", isUpdateGeneral);
      editor.commit();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static boolean isQuestUpdateGeneral(Context context) {
    try {
      SharedPreferences sharedPrefs = context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
      return sharedPrefs.getBoolean("isUpdateGeneral", false);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * An app-wide flag; isUserSeenUpdateQuestPopup reads it with a default of true.
   */
  public static void saveUserSeenUpdateQuestPopup(Context context, boolean isUserSeenUpdateQuestPopup) {
    try {
      SharedPreferences sharedPrefs = context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = sharedPrefs.edit();
      editor.putBoolean("isUserSeenUpdateQuestPopup", isUserSeenUpdateQuestPopup);
      editor.commit();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Both a missing key and a read failure give true, so false is returned only after false was
   * stored.
   */
  public static boolean isUserSeenUpdateQuestPopup(Context context) {
    try {
      SharedPreferences sharedPrefs = context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
      return sharedPrefs.getBoolean("isUserSeenUpdateQuestPopup", true);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return true;
  }

  /**
   * Adds a sight id to the per-quest set of visible sights, kept as a JSON array string; quest 12
   * uses key "typeQuestLinearVisibility_12".
   */
  public static void setSightVisible(Context context, int idQuest, int idSight) {
    try {
      String key = String.format("typeQuestLinearVisibility_%s", idQuest);
      SharedPreferences sharedPrefs = context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = sharedPrefs.edit();
      String json = sharedPrefs.getString(key, null);
      JSONArray jsonArr;
      if ( json == null || json.isEmpty() ) {
        jsonArr = new JSONArray();
      } else {
        try {
          // A stored value that cannot be parsed is replaced by an empty array, so the ids it held
          // are lost when this call writes.
          jsonArr = new JSONArray(json);
        } catch (Exception e) {
          Common.exception(e);
          jsonArr = new JSONArray();
        }
      }
      // The whole array is scanned; adding 9 to [4] gives [4,9], while adding 4 again leaves [4].
      boolean alreadyAdded = false;
      for (int a=0; a < jsonArr.length(); ++a) {
        if ( idSight == jsonArr.getInt(a) ) {
          alreadyAdded = true;
        }
      }
      if ( !alreadyAdded ) {
        jsonArr.put(idSight);
      }
      // Written on every call, even when the id was already present.
      editor.putString(key, jsonArr.toString());
      editor.commit();
    } catch (Exception e) {
      Common.exception(e);
    }
  }

  /**
   * True only when the stored array for this quest contains the sight id; no stored value or a
   * parse error gives false.
   */
  public static boolean isSightVisible(Context context, int idQuest, int idSight) {
    try {
      String key = String.format("typeQuestLinearVisibility_%s", idQuest);
      SharedPreferences sharedPrefs = context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
      String json = sharedPrefs.getString(key, null);
      if ( json == null ) return false;
      JSONArray jsonArr = new JSONArray(json);
      for (int a=0; a < jsonArr.length(); ++a) {
        if ( idSight == jsonArr.getInt(a) ) return true;
      }
    } catch (Exception e) {
      Common.exception(e);
    }
    return false;
  }

  /**
   * Removes the whole set for the quest, hiding every sight at once.
   */
  public static void removeSightVisible(Context context, int idQuest) {
    try {
      String key = String.format("typeQuestLinearVisibility_%s", idQuest);
      SharedPreferences sharedPrefs = context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = sharedPrefs.edit();
      editor.remove(key);
      editor.commit();
    } catch (Exception e) {
      Common.exception(e);
    }
  }

  /**
   * Counts sights whose games are all solved. A sight with no games counts as solved here, unlike
   * isSightGamesSolved: sights with games {solved, solved}, {solved, unsolved} and {} give 2.
   */
  public static int getNumberOfSolvedSights(Context context, QuestDownload questDownload, Settings settings) {
    int ret = 0;
    for (SightDownload sightDownload : questDownload.sightDownloadArr) {
      // Starts true and only turns false on an unsolved game, which is why a sight without games
      // stays counted.
      boolean solved = true;
      for (Game game : sightDownload.gamesArr) {
        // The solved-flag keys are read with settings.getLanguageString() as their last part, so
        // they match only flags saved with that same value.
        if ( !QuestHandler.isGameSolved(context, questDownload.getIdQuestDownload(), sightDownload.getIdSight(), game.getIdGame(), settings.getLanguageString() ) ) {
          solved = false;
          break;
        }
      }
      if ( solved ) ++ret;
    }
    return ret;
  }

  /**
   * Stores a per-quest flag with no username; isStartMissionBtnPressed reads it with a default of
   * false.
   */
  public static void saveStartMissionBtnPressed(Context context, int idQuest, boolean isPressed) {
    try {
      String key = String.format("keyStartMissionBtnPressed_%d", idQuest);
      SharedPreferences sharedPrefs = context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = sharedPrefs.edit();
      editor.putBoolean(key, isPressed);
      editor.commit();
    } catch (Exception e) {
      Common.exception(e);
    }
  }

  /**
   * False when nothing was saved or when reading fails.
   */
  public static boolean isStartMissionBtnPressed(Context context, int idQuest) {
    try {
      String key = String.format("keyStartMissionBtnPressed_%d", idQuest);
      SharedPreferences sharedPrefs = context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
      return sharedPrefs.getBoolean(key, false);
    } catch (Exception e) {
      Common.exception(e);
    }
    return false;
  }

  /**
   * After removal the flag reads false, its default.
   */
  public static void removeStartMissionBtnPressed(Context context, int idQuest) {
    try {
      String key = String.format("keyStartMissionBtnPressed_%d", idQuest);
      SharedPreferences sharedPrefs = context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = sharedPrefs.edit();
      editor.remove(key);
      editor.commit();
    } catch (Exception e) {
      Common.exception(e);
    }
  }

  /**
   * A per-quest flag with no username, read with a default of false; exceptions go to
   * Common.exception.
   */
  public static void saveRandomFreeOfflineMapPressed(Context context, int idQuest, boolean isPressed) {
    try {
      String key = "keyRandomFreeOfflineMapPressed_"+idQuest;
      SharedPreferences sharedPrefs = context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = sharedPrefs.edit();
      editor.putBoolean(key, isPressed);
      editor.commit();
    } catch (Exception e) {
      Common.exception(e);
    }
  }

  /**
   * False when nothing was saved or when reading fails.
   */
  public static boolean isRandomFreeOfflineMapPressed(Context context, int idQuest) {
    try {
      String key = "keyRandomFreeOfflineMapPressed_"+idQuest;
      SharedPreferences sharedPrefs = context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
      return sharedPrefs.getBoolean(key, false);
    } catch (Exception e) {
      Common.exception(e);
    }
    return false;
  }

  /**
   * Removing the key gives the same result as storing false.
   */
  public static void removeRandomFreeOfflineMapPressed(Context context, int idQuest) {
    try {
      String key = "keyRandomFreeOfflineMapPressed_"+idQuest;
      SharedPreferences sharedPrefs = context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = sharedPrefs.edit();
      editor.remove(key);
      editor.commit();
    } catch (Exception e) {
      Common.exception(e);
    }
  }

  /**
   * Only true is ever written here; the flag is cleared by removeShowBadgeShield, not by writing
   * false.
   */
  public static void saveShowBadgeShield(Context context, int idQuest) {
    try {
      String key = "keyShowBadgeShield_"+idQuest;
      SharedPreferences sharedPrefs = context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = sharedPrefs.edit();
      editor.putBoolean(key, true);
      editor.commit();
    } catch (Exception e) {
      Common.exception(e);
    }
  }

  /**
   * False when nothing was saved or when reading fails.
   */
  public static boolean isShowBadgeShield(Context context, int idQuest) {
    try {
      String key = "keyShowBadgeShield_"+idQuest;
      SharedPreferences sharedPrefs = context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
      return sharedPrefs.getBoolean(key, false);
    } catch (Exception e) {
      Common.exception(e);
    }
    return false;
  }

  /**
   * After removal isShowBadgeShield reads false again.
   */
  public static void removeShowBadgeShield(Context context, int idQuest) {
    try {
      String key = "keyShowBadgeShield_"+idQuest;
      SharedPreferences sharedPrefs = context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = sharedPrefs.edit();
      editor.remove(key);
      editor.commit();
    } catch (Exception e) {
      Common.exception(e);
    }
  }
}
