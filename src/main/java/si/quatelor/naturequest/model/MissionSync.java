/*
 * Converts badge and card sync records between objects and JSON, builds the outgoing sync payload
 * from the database, and stores or loads record images under the app's private files directory.
 * Every conversion catches any exception, reports it through Common.exception and returns null, so
 * callers must null-check the result. getSyncJson reads one user's badges and cards through
 * DBHandler and passes each through the single-record serializers. Image files are named by the
 * last path segment of the decoded URL, so two URLs ending in the same file name overwrite one
 * file.
 */
package si.quatelor.naturequest.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import si.quatelor.naturequest.helper.Common;
import si.quatelor.naturequest.helper.DBHandler;

public class MissionSync {

	/**
	 * Badge records of one payload, filled by convertJsonStringToMissionSyn and read by
	 * convertMissionSynToJsonString.
	 */
	public ArrayList<BadgeSync> badgeSyncArr = new ArrayList<>();
	/**
	 * Card records of one payload; a new MissionSync starts with both lists empty, never null.
	 */
	public ArrayList<CardSync> cardsSyncArr = new ArrayList<>();

    /**
     * Builds {"badges":[...],"cards":[...]} from the two lists, logs it, and returns the string. A
     * null argument throws inside the try, so it returns null.
     */
    public static String convertMissionSynToJsonString(MissionSync data) {
        try {
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArrayBadges = new JSONArray();
            JSONArray jsonArrayCards = new JSONArray();

            // The arrays are attached before they are filled; org.json keeps the array reference,
            // so entries put afterwards still appear in the output.
            jsonObject.put("badges", jsonArrayBadges);
            jsonObject.put("cards", jsonArrayCards);

            for (BadgeSync badgeSync: data.badgeSyncArr) {
                JSONObject json = new JSONObject();
                json.put("mission_id", badgeSync.getMissionId());
                json.put("number_of_win", badgeSync.getNumberOfWin());
                json.put("field_one", badgeSync.getFieldOne());
                json.put("field_two", badgeSync.getFieldTwo());
                json.put("field_three", badgeSync.getFieldThree());
                json.put("field_four", badgeSync.getFieldFour());
                // timestamp is written as an empty array here, not as the record's string, and
                // primaryKey is left out.
                json.put("timestamp", new JSONArray());
                jsonArrayBadges.put(json);
            }

            // Each card carries only card_id, number_of_win and an empty data array; mission_id,
            // mission_name, timestamp and imgUrl are not written.
            for (CardSync cardSync: data.cardsSyncArr) {
                JSONObject json = new JSONObject();
                json.put("card_id", cardSync.getCardId());
                json.put("number_of_win", cardSync.getNumberOfWin());
                json.put("data", new JSONArray());
                jsonArrayCards.put(json);
            }

			Common.log("MissionSync", jsonObject.toString());
            return jsonObject.toString();

        } catch (Exception e) {
            Common.exception(e);
        }
        return null;
    }


    /**
     * Parses the payload back into lists. Both "badges" and "cards" must be present, because
     * getJSONArray throws and the whole result becomes null. Inside each element, absent keys are
     * skipped, so defaults remain. Example: {"badges":[{"mission_id":3}],"cards":[{}]} gives one
     * badge with missionId 3, numberOfWin 0 and a null timestamp, and one card with cardId -1. A
     * value of the wrong type on any key also makes the whole result null.
     */
    public static MissionSync convertJsonStringToMissionSyn(String jsonString) {
        try {
            JSONObject parent = new JSONObject(jsonString);

            JSONArray badges = parent.getJSONArray("badges");
            JSONArray cards = parent.getJSONArray("cards");

            MissionSync missionSync = new MissionSync();

            for (int i = 0; i < badges.length(); i++) {
                JSONObject json = badges.getJSONObject(i);
                BadgeSync badgeSync = new BadgeSync();
                if (json.has("mission_id")) badgeSync.setMissionId(json.getInt("mission_id"));
                if (json.has("number_of_win")) badgeSync.setNumberOfWin(json.getInt("number_of_win"));
                if (json.has("field_one")) badgeSync.setFieldOne(json.getInt("field_one"));
                if (json.has("field_two")) badgeSync.setFieldTwo(json.getInt("field_two"));
                if (json.has("field_three")) badgeSync.setFieldThree(json.getInt("field_three"));
                if (json.has("field_four")) badgeSync.setFieldFour(json.getInt("field_four"));
                if (json.has("timestamp")) badgeSync.setTimestamp(json.getString("timestamp"));
                missionSync.badgeSyncArr.add(badgeSync);
            }

            for (int i = 0; i < cards.length(); i++) {
                JSONObject json = cards.getJSONObject(i);
                CardSync cardSync = new CardSync();
                if (json.has("card_id")) cardSync.setCardId(json.getInt("card_id"));
                if (json.has("number_of_win")) cardSync.setNumberOfWin(json.getInt("number_of_win"));
				if (json.has("mission_id")) cardSync.setMissionId(json.getInt("mission_id"));
				if (json.has("timestamp")) cardSync.setTimestamp(json.getString("timestamp"));
				if (json.has("mission_name")) cardSync.setMissionName(json.getString("mission_name"));
                missionSync.cardsSyncArr.add(cardSync);
            }

            return  missionSync;
        } catch (Exception e) {
            Common.exception(e);
        }
        return null;
    }

    /**
     * Serializes one badge with mission_id, the four fields and timestamp; number_of_win and
     * primaryKey are not written. With Android's org.json, a null timestamp passed to put removes
     * the key instead of storing null.
     */
    public static String convertBadgeSynToJsonString(BadgeSync data) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("mission_id", data.getMissionId());
            jsonObject.put("field_one", data.getFieldOne());
            jsonObject.put("field_two", data.getFieldTwo());
            jsonObject.put("field_three", data.getFieldThree());
            jsonObject.put("field_four", data.getFieldFour());
			jsonObject.put("timestamp", data.getTimestamp());
            return jsonObject.toString();
        } catch (Exception e) {
            Common.exception(e);
        }
        return null;
    }

    /**
     * Parses one badge, setting only the keys present. number_of_win is read here, but
     * convertBadgeSynToJsonString never writes it, so a round trip through the two methods leaves
     * numberOfWin at 0.
     */
    public static BadgeSync convertJsonStringToBadgeSyn(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            BadgeSync badge = new BadgeSync();
            if (json.has("mission_id")) badge.setMissionId(json.getInt("mission_id"));
            if (json.has("number_of_win")) badge.setNumberOfWin(json.getInt("number_of_win"));
            if (json.has("field_one")) badge.setFieldOne(json.getInt("field_one"));
            if (json.has("field_two")) badge.setFieldTwo(json.getInt("field_two"));
            if (json.has("field_three")) badge.setFieldThree(json.getInt("field_three"));
            if (json.has("field_four")) badge.setFieldFour(json.getInt("field_four"));
            if (json.has("timestamp")) badge.setTimestamp(json.getString("timestamp"));

            return badge;
        } catch (Exception e) {
            Common.exception(e);
        }
        return null;
    }

    /**
     * Serializes one card with card_id, mission_id, timestamp and mission_name; numberOfWin and
     * imgUrl are not included.
     */
    public static String convertCardSynToJsonString(CardSync data) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("card_id", data.getCardId());
            jsonObject.put("mission_id", data.getMissionId());
			jsonObject.put("timestamp", data.getTimestamp());
            jsonObject.put("mission_name", data.getMissionName());
            return jsonObject.toString();
        } catch (Exception e) {
            Common.exception(e);
        }
        return null;
    }

    /**
     * Parses one card. number_of_win is not read, so numberOfWin stays 0, and a missing card_id
     * leaves -1.
     */
    public static CardSync convertJsonStringToCardSyn(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            CardSync card = new CardSync();
            if (json.has("card_id")) card.setCardId(json.getInt("card_id"));
			if (json.has("mission_id")) card.setMissionId(json.getInt("mission_id"));
			if (json.has("timestamp")) card.setTimestamp(json.getString("timestamp"));
            if (json.has("mission_name")) card.setMissionName(json.getString("mission_name"));
            return card;
        } catch (Exception e) {
            Common.exception(e);
        }
        return null;
    }

    /**
     * Assembles the upload payload for the given uid from the database. Each record is serialized
     * to a string and parsed again into a JSONObject before being added to its array. Any
     * exception, including one from the database calls, makes the method return null instead of a
     * partial payload.
     */
    public static String getSyncJson(Context context, String uid) {
        try {
            DBHandler db = DBHandler.getInstance(context);
            ArrayList<BadgeSync> badgeSyncArrayList = db.getBadgeSync(uid);
            ArrayList<CardSync> cardsSyncArrayList = db.getCardsSync(uid);

            // naredim skupen json obj
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArrayBadges = new JSONArray();
            JSONArray jsonArrayCards = new JSONArray();

            // The arrays are attached first, so the parent always carries both keys, even when the
            // user has no records.
            jsonObject.put("badges", jsonArrayBadges);
            jsonObject.put("cards", jsonArrayCards);

            // dodamo badges
            for (BadgeSync badgeSync: badgeSyncArrayList) {

                if (db.isMissionPreviewDownloaded(badgeSync.getMissionId())) continue; //ne posiljaj demo znaczk

                String jsonString = convertBadgeSynToJsonString(badgeSync);
                JSONObject json = new JSONObject(jsonString);

                jsonArrayBadges.put(json);
            }

            // dodamo cards
            for (CardSync card: cardsSyncArrayList) {
                String jsonString = convertCardSynToJsonString(card);
                JSONObject json = new JSONObject(jsonString);

                jsonArrayCards.put(json);
            }

            // vrnemo json string
            return jsonObject.toString();

        } catch (Exception e) {
            Common.exception(e);
        }

        return null;
    }

    /**
     * Subfolder of getFilesDir that holds card images; only saveCardSync uses it.
     */
    private static final String FOLDER_CARD_SYNC = "cardSync";
    /**
     * Stores a card bitmap under cardSync, named by the last segment of the decoded URL. Example:
     * ".../cards/oak.png" becomes cardSync/oak.png written as PNG, while ".../oak.jpg" or a name
     * without an extension is written as JPEG at quality 90. Failures are only printed; nothing is
     * returned to the caller.
     */
    public static void saveCardSync(Context context, Bitmap bitmap, String url) {
        try {
            File path = new File(context.getFilesDir().getAbsolutePath() + "/" + FOLDER_CARD_SYNC);
            // mkdir creates one level only; this works because getFilesDir already exists.
            if (!path.exists()) {
                path.mkdir();
            }

            url = Common.urlDecode(url);
            // String.split drops trailing empty strings, so a URL ending in "/" takes the segment
            // before the slash.
            String[] split = url.split("/");
            String fileName = split[split.length - 1];

            File file = new File(path.getAbsolutePath() + "/" + fileName);
            // An existing file is deleted first, so a save replaces any earlier image with the
            // same name.
            if (file.exists()) {
                boolean delete = file.delete();
                Common.log(TAG, "delete:" + delete + " " + file.getAbsolutePath());
            }

            FileOutputStream out = new FileOutputStream(file);

            // The format follows the URL's extension, case-insensitively; PNG is lossless and
            // ignores the quality value of 90.
            Bitmap.CompressFormat compressFormat = (url.toLowerCase().endsWith(".png")) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;

            bitmap.compress(compressFormat, 90, out);
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as saveCardSync, but the file goes to the badgeSync folder. loadImageBadgeWin
     * builds the same path, so both methods must derive the file name in the same way.
     */
    public static void saveBadgeWin(Context context, Bitmap bitmap, String url) {
        try {
            File path = new File(context.getFilesDir().getAbsolutePath() + "/" + FOLDER_BADGE_SYNC);
            if (!path.exists()) {
                path.mkdir();
            }

            url = Common.urlDecode(url);
            String[] split = url.split("/");
            String fileName = split[split.length - 1];

            File file = new File(path.getAbsolutePath() + "/" + fileName);
            if (file.exists()) {
                boolean delete = file.delete();
                Common.log(TAG, "delete:" + delete + " " + file.getAbsolutePath());
            }

            FileOutputStream out = new FileOutputStream(file);

            Bitmap.CompressFormat compressFormat = (url.toLowerCase().endsWith(".png")) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;

            bitmap.compress(compressFormat, 90, out);
            out.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final static String TAG = "MissionSync";
    /**
     * Folder shared by saveBadgeWin and loadImageBadgeWin; renaming it makes images saved earlier
     * unreachable.
     */
    private static final String FOLDER_BADGE_SYNC = "badgeSync";
    /**
     * Reads a badge image saved by saveBadgeWin, rebuilding the path from the URL's last decoded
     * segment. It returns null when the file is missing or an exception occurs. It also returns
     * null when BitmapFactory cannot decode the file.
     */
    public static Bitmap loadImageBadgeWin(Context context, String url) {
        try {

            url = Common.urlDecode(url);
            String[] split = url.split("/");
            String fileName = split[split.length - 1];

            String path = context.getFilesDir().getAbsolutePath() + "/" + FOLDER_BADGE_SYNC + "/" + fileName;
            Common.log(TAG, "loadImage:" + path);

            File file = new File(path);
            if (!file.exists()) {
                Common.log(TAG, "loadImage not exists:" + path);
                return null;
            }

            // try-with-resources closes the stream even when decoding fails.
            try (FileInputStream in = new FileInputStream(file)) {
                return BitmapFactory.decodeStream(in);
            }

        } catch (Exception e) {
            Common.exception(e);
            return null;
        }
    }

    /**
     * Returns the badge rows for one mission, keyed by the logged-in user's email, or by null when
     * no user is logged in. On any exception it returns an empty list rather than null.
     */
    public static ArrayList<BadgeSync> getBadgeSync(Context ctx, int missionId) {
        try {
            DBHandler db = DBHandler.getInstance(ctx);
            String email = null;
            if (User.isUserLoggedIn(ctx)) email = User.getEmail(ctx);

            return db.getBadgeSync(email, missionId);
        } catch (Exception e) {
            Common.exception(e);
        }
        return new ArrayList<>();
    }
}
