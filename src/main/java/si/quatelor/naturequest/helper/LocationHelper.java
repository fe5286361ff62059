package si.quatelor.naturequest.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import si.quatelor.naturequest.model.Quest;
import si.quatelor.naturequest.model.Sight;

/**
 * The random path of a hunt mission (Quest type 3): which of the quest's sights are played and
 * where each one lies. The path is kept in the preferences under "freeRandomPath-<idQuest>" as a
 * JSON array of {id, latitude, longitude}.
 */
public class LocationHelper {

    private static final String KEY_PATH = "freeRandomPath-";
    /**
     * Metres per degree, rounded up (a degree of latitude is at most 111 694 m, one of longitude at
     * most that times cos(latitude)), so a point never lands beyond the mission's distance.
     */
    private static final double METERS_PER_DEGREE = 111700;

    /**
     * Chooses quest.getSelectedNumberOfGames() of the quest's sights at random and gives each a
     * random position within quest.getMaxDistanceFromSight() metres of the user, replacing the
     * stored path. Without a quest or a user location nothing changes.
     */
    public static void generatFreeLinearPath(Context context, Quest quest, Location userLocation) {
        if (quest == null || userLocation == null) return;
        try {
            Random random = new Random();
            ArrayList<Sight> sights = new ArrayList<Sight>(quest.sightsArr);
            Collections.shuffle(sights, random);
            int number = Math.min(quest.getSelectedNumberOfGames(), sights.size());
            double cosLatitude = Math.cos(Math.toRadians(userLocation.getLatitude()));
            JSONArray path = new JSONArray();
            for (int a = 0; a < number; ++a) {
                // sqrt spreads the points evenly over the circle instead of crowding the centre
                double distance = quest.getMaxDistanceFromSight() * Math.sqrt(random.nextDouble());
                double bearing = 2 * Math.PI * random.nextDouble();
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("id", sights.get(a).getIdSight());
                jsonObj.put("latitude", userLocation.getLatitude() + distance * Math.cos(bearing) / METERS_PER_DEGREE);
                jsonObj.put("longitude", userLocation.getLongitude() + distance * Math.sin(bearing) / (METERS_PER_DEGREE * cosLatitude));
                path.put(jsonObj);
            }
            SharedPreferences.Editor editor = context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE).edit();
            editor.putString(KEY_PATH + quest.getIdQuest(), path.toString());
            editor.commit();
        } catch (Exception e) {
            Common.exception(e);
        }
    }

    /**
     * Copies of the chosen sights, in the stored order, with their random positions as latitude
     * and longitude; the quest's own sights are not changed. Empty, never null, when no path is
     * stored.
     */
    public static ArrayList<Sight> getSightsFreeRandomLocation(Context context, Quest quest) {
        ArrayList<Sight> sights = new ArrayList<Sight>();
        if (quest == null) return sights;
        try {
            JSONArray path = getPath(context, quest.getIdQuest());
            for (int a = 0; a < path.length(); ++a) {
                JSONObject jsonObj = path.getJSONObject(a);
                Sight sight = quest.getSight(jsonObj.getInt("id"));
                if (sight == null) continue;
                Sight copy = sight.cloneSelf();
                copy.setLatitude(jsonObj.getDouble("latitude"));
                copy.setLongitude(jsonObj.getDouble("longitude"));
                sights.add(copy);
            }
        } catch (Exception e) {
            Common.exception(e);
        }
        return sights;
    }

    /**
     * The random position of that sight, or null when it is not on the stored path.
     */
    public static LatLng getSightFreeRandomPosition(Context context, int idQuest, int idSight) {
        try {
            JSONArray path = getPath(context, idQuest);
            for (int a = 0; a < path.length(); ++a) {
                JSONObject jsonObj = path.getJSONObject(a);
                if (jsonObj.getInt("id") == idSight)
                    return new LatLng(jsonObj.getDouble("latitude"), jsonObj.getDouble("longitude"));
            }
        } catch (Exception e) {
            Common.exception(e);
        }
        return null;
    }

    private static JSONArray getPath(Context context, int idQuest) throws Exception {
        SharedPreferences sharedPrefs = context.getSharedPreferences("SHQ-Preference-Name", Context.MODE_PRIVATE);
        return new JSONArray(sharedPrefs.getString(KEY_PATH + idQuest, "[]"));
    }
}
