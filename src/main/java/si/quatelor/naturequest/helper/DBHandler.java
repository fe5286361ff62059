/*
 * Keeps the app's local SQLite store. One helper object defines eleven tables, creates them on
 * first open, and drops and recreates most of them when the version rises; it offers insert,
 * query, update and delete methods for each table. Card, CardWin, BadgeWin, MissionRate and Steps
 * objects are flattened into ContentValues on write and rebuilt column by column from a Cursor on
 * read. Quests, mission previews, starting points and the badge and card sync records are stored
 * as JSON text, and the quest and sync records are parsed back through QuestHandler and
 * MissionSync. Every data method opens the database itself, so callers need no open or close
 * order. Each data method catches any exception, hands it to Common.exception and returns what it
 * has so far: an empty or partly filled list, null or false.
 */
package si.quatelor.naturequest.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import si.quatelor.naturequest.model.BadgeSync;
import si.quatelor.naturequest.model.BadgeWin;
import si.quatelor.naturequest.model.Card;
import si.quatelor.naturequest.model.CardSync;
import si.quatelor.naturequest.model.CardWin;
import si.quatelor.naturequest.model.MissionSync;
import si.quatelor.naturequest.model.Quest;
import si.quatelor.naturequest.model.Steps;

/**
 * SQLiteOpenHelper calls onCreate when the file dbCSOD is first opened and onUpgrade when
 * DATABASE_VERSION is higher than the version stored in the file. Connections come lazily from the
 * getWritableDatabase and getReadableDatabase calls inside each method, so constructing the helper
 * touches no file.
 */
public class DBHandler extends SQLiteOpenHelper {

    /**
     * Tag passed to Common.log with each CREATE TABLE statement and with the key logged by
     * deleteBadgeSync(int).
     */
    private static final String TAG = "DBHandler";

    /**
     * Shared helper set by the first getInstance call. Being static, it lives as long as the
     * process and keeps the Context it was built with.
     */
    private static DBHandler instance;

    /**
     * Synchronized, so two threads calling at the same moment cannot both see null and build two
     * helpers. After the first call, the context argument is not used and the same object is
     * returned each time.
     */
    public static synchronized DBHandler getInstance(Context context) {
        if (instance == null)
            instance = new DBHandler(context);

        return instance;
    }

    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "dbCSOD";

    // Tables Names
    private static final String TABLE_CARDS = "cards";
    /**
     * Table names go straight into every SQL string. Because onCreate only creates tables that are
     * missing, renaming one leaves an existing file with the old table until onUpgrade runs.
     */
    private static final String TABLE_CARD_WIN = "card_win";
    private static final String TABLE_BADGE_WIN = "badgeWin";
    private static final String TABLE_MISSION_PREVIEW = "missionPreview";
    private static final String TABLE_MISSION_RATE = "rateMission";
    private static final String TABLE_STARTING_POINT = "startingPoints";
    private static final String TABLE_QUEST = "quests";
    /**
     * Holds only quest ids; addMissionUpdate skips ids already present, so ids written through it
     * appear once.
     */
    private static final String TABLE_QUEST_UPDATE = "quests_update";
    private static final String TABLE_MISSION_SYNC_BADGES = "missionSyncBadges";
    private static final String TABLE_MISSION_SYNC_CARDS = "missionSyncCards";
    /**
     * This table is left out of onUpgrade's drop list, so its rows and columns survive a version
     * bump.
     */
    private static final String TABLE_STEPS = "steps";


    //Columns Names Cards
    private static final String KEY_CARDS_PRIMARY_ID = "id_cards_primary";
    /**
     * The card's own id, kept apart from the auto-assigned id_cards_primary. getCard and
     * updateCard filter on this column, while deleteCard filters on the primary id.
     */
    private static final String KEY_CARDS_ID = "id_cards";
    private static final String KEY_CARDS_UPDATED_AT = "updated_at";

    //Columns Names Card Win
    private static final String KEY_CARD_WIN_PRIMARY_KEY = "id_primary";
    /**
     * Column names such as id_primary, timestamp, json, email and data repeat across tables. Each
     * constant is only joined with its own table name, so the repeats never clash inside one
     * statement.
     */
    private static final String KEY_CARD_WIN_ID = "id_card_win";
    /**
     * Declared INTEGER and read back with getLong, so values beyond the int range keep their
     * value.
     */
    private static final String KEY_CARD_WIN_TIMESTAMP = "timestamp";
    private static final String KEY_CARD_WIN_MISSION_TITLE = "mission_title";

    //Columns Names Badge Win
    private static final String KEY_BADGE_WIN_PRIMARY_KEY = "id_primary";
    private static final String KEY_BADGE_WIN_QUEST_ID = "id_quest";
    private static final String KEY_BADGE_WIN_TIMESTAMP = "timestamp";

    //Columns Names Mission Preview
    private static final String KEY_MISSION_PREVIEW_PRIMARY_KEY = "id_primary";
    /**
     * Lookup key for every preview query, update and delete; the primary key column is never used
     * in a filter.
     */
    private static final String KEY_MISSION_PREVIEW_QUEST_ID = "idQuest";
    private static final String KEY_MISSION_JSON = "json";

    //Columns Names Mission Rate
    private static final String KEY_MISSION_RATE_PRIMARTY_KEY = "id_primary";
    private static final String KEY_MISSION_RATE_MISSION_ID = "missionId";
    /**
     * The column text is numberOfStarts, so SQL written by hand must use this constant's value and
     * not the constant's name.
     */
    private static final String KEY_MISSION_RATE_NUMBER_OF_STARS = "numberOfStarts";

    //Columns Names Starting Point
    private static final String KEY_STARTING_POINT_PRIMARY_KEY = "id_startingPoint";
    private static final String KEY_STARTING_POINT_ID = "startingPointId";
    private static final String KEY_STARTING_POINT_JSON = "json";

    //Columns Names Quest
    private static final String KEY_QUEST_PRIMARY_KEY = "id_primary";
    private static final String KEY_QUEST_ID = "questId";
    private static final String KEY_QUEST_JSON = "json";

    //Columns Names Quest Update
    private static final String KEY_QUEST_UPDATE_PRIMARY_KEY = "id_primary";
    private static final String KEY_QUEST_UPDATE_ID = "id_quest";

    //Columns Names Mission Sync Badges
    private static final String KEY_MISSION_SYNC_BADGE_PRIMARY_KEY = "id_primary";
    private static final String KEY_MISSION_SYNC_BADGE_EMAIL = "email";
    /**
     * Holds the BadgeSync as JSON made by MissionSync. The mission id exists only inside this
     * text, which is why getBadgeSync(email, missionId) parses every row and filters in Java.
     */
    private static final String KEY_MISSION_SYNC_BADGE_DATA = "data";

    //Columns Names Mission Sync Cards
    private static final String KEY_MISSION_SYNC_CARD_PRIMARY_KEY = "id_primary";
    private static final String KEY_MISSION_SYNC_CARD_EMAIL = "email";
    /**
     * Holds the CardSync as JSON. As with badges, the card id lives only inside the text, so
     * getCardsSync(email, cardId) filters after parsing.
     */
    private static final String KEY_MISSION_SYNC_CARD_DATA = "data";

    //Columns Names Steps
    private static final String KEY_STEPS_PRIMARY_KEY = "id_primary";
    private static final String KEY_STEPS_EMAIL = "email";
    private static final String KEY_STEPS_STEPS = "steps";
    /**
     * Stored as TEXT. deleteSteps(email, steps) matches rows on this value together with the
     * email.
     */
    private static final String KEY_STEPS_TIMESTAMP = "timestamp";
    private static final String KEY_STEPS_DISTANCE = "distance";
    /**
     * addSteps writes 1 for true and 0 for false; getSteps reads any non-zero value back as true.
     */
    private static final String KEY_STEPS_IS_SEND_TO_SERVER = "isSendToServer";

    //Columns Names
    private static final String KEY_NAME = "name";
    private static final String KEY_IMG_URL = "img_url";
    private static final String KEY_TITLE = "title";
    private static final String KEY_DESCRIPTION = "description";
    /**
     * Receives Card.getNumberOfCard on write and feeds setNumberOfCard on read; updateCard writes
     * it into the SQL text as a number.
     */
    private static final String KEY_CARD_NOTIFICATION = "notification";

    /**
     * The null cursor factory gives the framework's default cursors. The constructor is public, so
     * other helpers can be built besides the one getInstance shares.
     */
    public DBHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each table has an INTEGER PRIMARY KEY, which SQLite treats as the rowid. Inserts that
        // leave it out get the next id automatically, and these are the primary ids that getCards,
        // getBadgeSync and getSteps read back. IF NOT EXISTS lets onCreate run again from
        // onUpgrade without failing on the steps table, which is not dropped there.
        String CREATE_CARDS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_CARDS + " ( " +
                KEY_CARDS_PRIMARY_ID + " INTEGER PRIMARY KEY," + KEY_CARDS_ID +
                " INTEGER, " + KEY_NAME + " TEXT, " + KEY_IMG_URL + " TEXT, " + KEY_TITLE
                + " TEXT, " + KEY_DESCRIPTION + " TEXT, " + KEY_CARDS_UPDATED_AT + " TEXT, "
                + KEY_CARD_NOTIFICATION + " INTEGER)";
        // Logs each statement before running it, so the SQL that was tried is recorded even when
        // execSQL throws; here nothing catches that exception.
        Common.log(TAG, CREATE_CARDS_TABLE);
        db.execSQL(CREATE_CARDS_TABLE);

        String CREATE_CARDS_WIN_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_CARD_WIN+ " ( " +
                KEY_CARD_WIN_PRIMARY_KEY + " INTEGER PRIMARY KEY, " + KEY_CARD_WIN_ID +
                " INTEGER, " + KEY_CARD_WIN_TIMESTAMP + " INTEGER, " + KEY_CARD_WIN_MISSION_TITLE + " TEXT )";
        Common.log(TAG, CREATE_CARDS_WIN_TABLE);
        db.execSQL(CREATE_CARDS_WIN_TABLE);

        String CREATE_BADGE_WIN_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_BADGE_WIN+ " ( " +
                KEY_BADGE_WIN_PRIMARY_KEY + " INTEGER PRIMARY KEY, " + KEY_BADGE_WIN_QUEST_ID +
                " INTEGER, " + KEY_BADGE_WIN_TIMESTAMP + " INTEGER )";
        Common.log(TAG, CREATE_BADGE_WIN_TABLE);
        db.execSQL(CREATE_BADGE_WIN_TABLE);

        String CREATE_MISSION_PREVIEW_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_MISSION_PREVIEW+ " ( " +
                KEY_MISSION_PREVIEW_PRIMARY_KEY + " INTEGER PRIMARY KEY, " + KEY_MISSION_PREVIEW_QUEST_ID +
                " INTEGER, " + KEY_MISSION_JSON + " TEXT )";
        Common.log(TAG, CREATE_MISSION_PREVIEW_TABLE);
        db.execSQL(CREATE_MISSION_PREVIEW_TABLE);

        String CREATE_MISSION_RATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_MISSION_RATE+ " ( " +
                KEY_MISSION_RATE_PRIMARTY_KEY + " INTEGER PRIMARY KEY, " + KEY_MISSION_RATE_MISSION_ID +
                " INTEGER, " + KEY_MISSION_RATE_NUMBER_OF_STARS + " INTEGER )";
        Common.log(TAG, CREATE_MISSION_RATE_TABLE);
        db.execSQL(CREATE_MISSION_RATE_TABLE);

        String CREATE_STARTING_POINT_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_STARTING_POINT+ " ( " +
                KEY_STARTING_POINT_PRIMARY_KEY + " INTEGER PRIMARY KEY, " + KEY_STARTING_POINT_ID +
                " INTEGER, " + KEY_STARTING_POINT_JSON + " TEXT )";
        Common.log(TAG, CREATE_STARTING_POINT_TABLE);
        db.execSQL(CREATE_STARTING_POINT_TABLE);

        String CREATE_QUEST_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_QUEST+ " ( " +
                KEY_QUEST_PRIMARY_KEY + " INTEGER PRIMARY KEY, " + KEY_QUEST_ID +
                " INTEGER, " + KEY_QUEST_JSON + " TEXT )";
        Common.log(TAG, CREATE_QUEST_TABLE);
        db.execSQL(CREATE_QUEST_TABLE);

        String CREATE_QUEST_UPDATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_QUEST_UPDATE+ " ( " +
                KEY_QUEST_UPDATE_PRIMARY_KEY + " INTEGER PRIMARY KEY, " + KEY_QUEST_UPDATE_ID + " INTEGER )";
        Common.log(TAG, CREATE_QUEST_UPDATE_TABLE);
        db.execSQL(CREATE_QUEST_UPDATE_TABLE);

        // addBadgeSyncTable and addCardSyncTable build these two sync tables with the same column
        // lists, so a column change has to be made in both places.
        String CREATE_MISSION_SYNC_BADGE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_MISSION_SYNC_BADGES+ " ( " +
                KEY_MISSION_SYNC_BADGE_PRIMARY_KEY + " INTEGER PRIMARY KEY, " + KEY_MISSION_SYNC_BADGE_EMAIL +
                " TEXT, " + KEY_MISSION_SYNC_BADGE_DATA + " TEXT )";
        Common.log(TAG, CREATE_MISSION_SYNC_BADGE_TABLE);
        db.execSQL(CREATE_MISSION_SYNC_BADGE_TABLE);

        String CREATE_MISSION_SYNC_CARD_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_MISSION_SYNC_CARDS+ " ( " +
                KEY_MISSION_SYNC_CARD_PRIMARY_KEY + " INTEGER PRIMARY KEY, " + KEY_MISSION_SYNC_CARD_EMAIL +
                " TEXT, " + KEY_MISSION_SYNC_CARD_DATA + " TEXT )";
        Common.log(TAG, CREATE_MISSION_SYNC_CARD_TABLE);
        db.execSQL(CREATE_MISSION_SYNC_CARD_TABLE);

        // Steps rows carry their own email and timestamp, and these two values are the only way
        // deleteSteps(email, steps) identifies rows to remove.
        String CREATE_STEPS_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_STEPS+ " ( " +
                KEY_STEPS_PRIMARY_KEY + " INTEGER PRIMARY KEY, " + KEY_STEPS_EMAIL +
                " TEXT, " + KEY_STEPS_STEPS + " INTEGER, " + KEY_STEPS_TIMESTAMP + " TEXT, " +
                KEY_STEPS_DISTANCE + " INTEGER, " + KEY_STEPS_IS_SEND_TO_SERVER + " INTEGER )";
        Common.log(TAG, CREATE_STEPS_TABLE);
        db.execSQL(CREATE_STEPS_TABLE);

    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if exists
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CARDS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CARD_WIN);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BADGE_WIN);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MISSION_PREVIEW);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MISSION_RATE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_STARTING_POINT);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_QUEST);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_QUEST_UPDATE);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MISSION_SYNC_BADGES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_MISSION_SYNC_CARDS);
        // onCreate rebuilds the ten dropped tables empty. Because the steps table was not dropped,
        // its CREATE TABLE IF NOT EXISTS does nothing, and the old steps rows stay in place.
        onCreate(db);
    }

    /**
     * Inserts a new row on every call, even if a row with the same card id already exists.
     * Duplicates then appear twice in getCards, and getCard returns the last one read. The primary
     * key is left out so SQLite assigns it.
     */
    public void addCard(Card card) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(KEY_CARDS_ID, card.getId());
            values.put(KEY_NAME, card.getName());
            values.put(KEY_IMG_URL, card.getImgUrl());
            values.put(KEY_TITLE, card.getTitle());
            values.put(KEY_DESCRIPTION, card.getDescription());
            values.put(KEY_CARDS_UPDATED_AT, card.getUpdatedAt());
            values.put(KEY_CARD_NOTIFICATION, card.getNumberOfCard());

            // SQLiteDatabase.insert returns -1 on failure instead of throwing, and that result is
            // not checked here, so such a failure never reaches the catch block.
            db.insert(TABLE_CARDS, null, values);
        } catch (Exception e) {
            Common.exception(e);
        }
    }

    /**
     * Maps each card exactly like addCard, with one insert per card and no surrounding
     * transaction. An exception partway through leaves the earlier cards stored and skips the
     * rest. An empty list inserts nothing.
     */
    public void addCards(ArrayList<Card> cards) {
        try {
            for (Card card : cards) {
                // Once the database is open, SQLiteOpenHelper returns the same connection on each
                // call, so fetching it inside the loop does not reopen the file.
                SQLiteDatabase db = this.getWritableDatabase();

                ContentValues values = new ContentValues();
                values.put(KEY_CARDS_ID, card.getId());
                values.put(KEY_NAME, card.getName());
                values.put(KEY_IMG_URL, card.getImgUrl());
                values.put(KEY_TITLE, card.getTitle());
                values.put(KEY_DESCRIPTION, card.getDescription());
                values.put(KEY_CARDS_UPDATED_AT, card.getUpdatedAt());
                values.put(KEY_CARD_NOTIFICATION, card.getNumberOfCard());

                db.insert(TABLE_CARDS, null, values);
            }
        } catch (Exception e) {
            Common.exception(e);
        }
    }

    /**
     * Returns every row of the cards table, unfiltered and in whatever order SQLite yields without
     * ORDER BY. Each Card is rebuilt with its primary id, which deleteCard needs to target that
     * row later.
     */
    public ArrayList<Card> getCards() {
        ArrayList<Card> cards = new ArrayList<Card>();

        try {
            String selectQuery = "SELECT * FROM " + TABLE_CARDS;

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);

            // moveToFirst returns false on an empty table, so the do-while body never runs and an
            // empty list comes back.
            if (cursor.moveToFirst()) {
                do {
                    int pId = cursor.getInt(cursor.getColumnIndex(KEY_CARDS_PRIMARY_ID));
                    int cardId = cursor.getInt(cursor.getColumnIndex(KEY_CARDS_ID));
                    String name = cursor.getString(cursor.getColumnIndex(KEY_NAME));
                    String imgUrl = cursor.getString(cursor.getColumnIndex(KEY_IMG_URL));
                    String title = cursor.getString(cursor.getColumnIndex(KEY_TITLE));
                    String description = cursor.getString(cursor.getColumnIndex(KEY_DESCRIPTION));
                    String cardUpdatedAt = cursor.getString(cursor.getColumnIndex(KEY_CARDS_UPDATED_AT));
                    int notification = cursor.getInt(cursor.getColumnIndex(KEY_CARD_NOTIFICATION));

                    Card card = new Card();
                    card.setPrimaryId(pId);
                    card.setId(cardId);
                    card.setName(name);
                    card.setImgUrl(imgUrl);
                    card.setTitle(title);
                    card.setDescription(description);
                    card.setUpdatedAt(cardUpdatedAt);
                    card.setNumberOfCard(notification);

                    cards.add(card);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            Common.exception(e);
        }

        return cards;
    }

    /**
     * Looks a card up by its own id; for example, id 5 builds SELECT * FROM cards WHERE id_cards =
     * 5. Returns null when no row matches. When several rows share the id, each is built in turn
     * and the last one read is returned.
     */
    public Card getCard(int id) {
        Card card = null;

        try {
            String selectQuery = "SELECT * FROM " + TABLE_CARDS + " WHERE " +
                    KEY_CARDS_ID + " = " + id;

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {
                do {
                    int pId = cursor.getInt(cursor.getColumnIndex(KEY_CARDS_PRIMARY_ID));
                    int cardId = cursor.getInt(cursor.getColumnIndex(KEY_CARDS_ID));
                    String name = cursor.getString(cursor.getColumnIndex(KEY_NAME));
                    String imgUrl = cursor.getString(cursor.getColumnIndex(KEY_IMG_URL));
                    String title = cursor.getString(cursor.getColumnIndex(KEY_TITLE));
                    String description = cursor.getString(cursor.getColumnIndex(KEY_DESCRIPTION));
                    String cardUpdatedAt = cursor.getString(cursor.getColumnIndex(KEY_CARDS_UPDATED_AT));
                    int notification = cursor.getInt(cursor.getColumnIndex(KEY_CARD_NOTIFICATION));

                    card = new Card();
                    card.setPrimaryId(pId);
                    card.setId(cardId);
                    card.setName(name);
                    card.setImgUrl(imgUrl);
                    card.setTitle(title);
                    card.setDescription(description);
                    card.setUpdatedAt(cardUpdatedAt);
                    card.setNumberOfCard(notification);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            Common.exception(e);
        }

        return card;
    }

    /**
     * Changes every row whose id_cards equals card.getId(). The five text columns are bound
     * through ? placeholders, while the notification count and the id are written into the SQL
     * text as numbers. Matching no row is not an error: execSQL just changes nothing, so updating
     * a card that was never added does not insert it.
     */
    public void updateCard(Card card) {
        try {
            String selectQuery = "UPDATE " + TABLE_CARDS + " SET " +
                    KEY_NAME + " = ?, " + KEY_IMG_URL + " = ? ," +
                    KEY_TITLE + " = ?, " +
                    KEY_DESCRIPTION + " = ?, " +
                    KEY_CARDS_UPDATED_AT + " = ? ," +
                    KEY_CARD_NOTIFICATION + " = " + card.getNumberOfCard() + " WHERE " +
                    KEY_CARDS_ID + " = " + card.getId();

            SQLiteDatabase db = this.getWritableDatabase();
            // The order of the bind array must follow the placeholders: name, img_url, title,
            // description, updated_at. Swapping two entries would store each value in the other's
            // column.
            db.execSQL(selectQuery, new Object[]{
                    String.valueOf(card.getName()),
                    String.valueOf(card.getImgUrl()),
                    String.valueOf(card.getTitle()),
                    String.valueOf(card.getDescription()),
                    String.valueOf(card.getUpdatedAt())});
        } catch (Exception e) {
            Common.exception(e);
        }
    }

    /**
     * Deletes by the auto-assigned primary id, not by the card id. The Card passed in therefore
     * needs the primary id that getCards or getCard set on it to hit its row.
     */
    public void deleteCard(Card card) {
        try {
            String selectQuery = "DELETE FROM " + TABLE_CARDS + " WHERE " +
                    KEY_CARDS_PRIMARY_ID + " = " + card.getPrimaryId();

            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(selectQuery);
        } catch (Exception e) {
            Common.exception(e);
        }
    }

    /**
     * Removes every card row but keeps the table, so later addCard calls work without recreating
     * it.
     */
    public void deleteAllCards() {
        try {
            String selectQuery = "DELETE FROM " + TABLE_CARDS;

            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(selectQuery);
        } catch (Exception e) {
            Common.exception(e);
        }
    }

    /**
     * Appends one row per call. A card won several times gets several rows, and getCardsWin
     * returns them together.
     */
    public void addCardWin(CardWin cardWin) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(KEY_CARD_WIN_ID, cardWin.getCardId());
            values.put(KEY_CARD_WIN_TIMESTAMP, cardWin.getTimestamp());
            values.put(KEY_CARD_WIN_MISSION_TITLE, cardWin.getTitle());

            db.insert(TABLE_CARD_WIN, null, values);
        } catch (Exception e) {
            Common.exception(e);
        }
    }

    /**
     * Returns every win row for one card id; for example, id 4 won twice yields a list of two
     * CardWin objects. The primary key column is not read back onto the objects.
     */
    public ArrayList<CardWin> getCardsWin(int id) {
        ArrayList<CardWin> cards = new ArrayList<CardWin>();

        try {
            String selectQuery = "SELECT * FROM " + TABLE_CARD_WIN + " WHERE " +
                    KEY_CARD_WIN_ID + " = " + id;

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {
                do {
                    int cardId = cursor.getInt(cursor.getColumnIndex(KEY_CARD_WIN_ID));
                    long timestamp = cursor.getLong(cursor.getColumnIndex(KEY_CARD_WIN_TIMESTAMP));
                    String missionTitle = cursor.getString(cursor.getColumnIndex(KEY_CARD_WIN_MISSION_TITLE));

                    CardWin cardWin = new CardWin();
                    cardWin.setCardId(cardId);
                    cardWin.setTimestamp(timestamp);
                    cardWin.setTitle(missionTitle);

                    cards.add(cardWin);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            Common.exception(e);
        }

        return cards;
    }

    /**
     * Clears all win rows for all cards at once.
     */
    public void deleteCardsWin() {
        try {
            String selectQuery = "DELETE FROM " + TABLE_CARD_WIN;

            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(selectQuery);
        } catch (Exception e) {
            Common.exception(e);
        }
    }

    /**
     * The BadgeWin's mission id goes into the id_quest column, the same column that getBadgeWin
     * and deleteBadgeWin(int) filter on.
     */
    public void addBadgeWin(BadgeWin badgeWin) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(KEY_BADGE_WIN_QUEST_ID, badgeWin.getMissionId());
            values.put(KEY_BADGE_WIN_TIMESTAMP, badgeWin.getTimestamp());

            db.insert(TABLE_BADGE_WIN, null, values);
        } catch (Exception e) {
            Common.exception(e);
        }
    }

    /**
     * Returns every badge win row for that quest id, or an empty list when there is none.
     */
    public ArrayList<BadgeWin> getBadgeWin(int id) {
        ArrayList<BadgeWin> badges = new ArrayList<BadgeWin>();

        try {
            String selectQuery = "SELECT * FROM " + TABLE_BADGE_WIN + " WHERE " +
                    KEY_BADGE_WIN_QUEST_ID + " = " + id;

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {
                do {
                    int quesId = cursor.getInt(cursor.getColumnIndex(KEY_BADGE_WIN_QUEST_ID));
                    long timestamp = cursor.getLong(cursor.getColumnIndex(KEY_BADGE_WIN_TIMESTAMP));

                    BadgeWin badgeWin = new BadgeWin();
                    badgeWin.setMissionId(quesId);
                    badgeWin.setTimestamp(timestamp);

                    badges.add(badgeWin);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            Common.exception(e);
        }

        return badges;
    }

    /**
     * Removes all badge win rows for the given quest id; the overload without parameters clears
     * the whole table.
     */
    public void deleteBadgeWin(int id) {
        try {
            String selectQuery = "DELETE FROM " + TABLE_BADGE_WIN + " WHERE " +
                    KEY_BADGE_WIN_QUEST_ID + " = " + id;

            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(selectQuery);
        } catch (Exception e) {
            Common.exception(e);
        }
    }

    public void deleteBadgeWin() {
        try {
            String selectQuery = "DELETE FROM " + TABLE_BADGE_WIN;

            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(selectQuery);
        } catch (Exception e) {
            Common.exception(e);
        }
    }

    /**
     * A null json returns at once, before the database is touched, so this method never stores a
     * preview without text. Otherwise it inserts unconditionally, and two calls with the same id
     * leave two rows. isMissionPreviewDownloaded and updateMissionPreview let a caller avoid that.
     */
    public void addMissionPreview(int id, String json) {
        if (json == null)
            return;

        try {

            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(KEY_MISSION_PREVIEW_QUEST_ID, id);
            values.put(KEY_MISSION_JSON, json);

            db.insert(TABLE_MISSION_PREVIEW, null, values);
        } catch (Exception e) {
            Common.exception(e);
        }
    }

    /**
     * Returns the raw JSON text of every preview row in query order, without the ids, so the
     * caller cannot tell which text belongs to which quest from this list alone.
     */
    public ArrayList<String> getMissionsPreview() {
        ArrayList<String> previews = new ArrayList<String>();

        try {
            String selectQuery = "SELECT * FROM " + TABLE_MISSION_PREVIEW;

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {
                do {
                    int questId = cursor.getInt(cursor.getColumnIndex(KEY_MISSION_PREVIEW_QUEST_ID));
                    String json = cursor.getString(cursor.getColumnIndex(KEY_MISSION_JSON));

                    previews.add(json);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            Common.exception(e);
        }

        return previews;
    }

    /**
     * Returns true as soon as at least one row carries the id, and false for zero rows or when the
     * query throws. Later rows only set the flag to true again.
     */
    public boolean isMissionPreviewDownloaded(int prewiewId) {
        boolean isDownloaded = false;

        try {
            String selectQuery = "SELECT * FROM " + TABLE_MISSION_PREVIEW + " WHERE " +
                    KEY_MISSION_PREVIEW_QUEST_ID + " = " + prewiewId;

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {
                do {
                    int id = cursor.getInt(cursor.getColumnIndex(KEY_MISSION_PREVIEW_QUEST_ID));
                    isDownloaded = true;
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            Common.exception(e);
        }

        return isDownloaded;
    }

    /**
     * Replaces the JSON of every row with that id. There is no null check here: String.valueOf
     * turns a null json into the four-letter text null, and that text is what gets stored.
     */
    public void updateMissionPreview(int previewId, String json) {
        try {
            String selectQuery = "UPDATE " + TABLE_MISSION_PREVIEW + " SET " +
                    KEY_MISSION_JSON + " = ?" + " WHERE " +
                    KEY_MISSION_PREVIEW_QUEST_ID + " = " + previewId;

            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(selectQuery, new Object[]{String.valueOf(json)});
        } catch (Exception e) {
            Common.exception(e);
        }
    }

    /**
     * Returns null when no preview row has the id. When several rows share it, the json of the
     * last row read is returned.
     */
    public String getMissionPreview(int prewiewId) {
        String json = null;

        try {
            String selectQuery = "SELECT * FROM " + TABLE_MISSION_PREVIEW + " WHERE " +
                    KEY_MISSION_PREVIEW_QUEST_ID + " = " + prewiewId;

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {
                do {
                    int questId = cursor.getInt(cursor.getColumnIndex(KEY_MISSION_PREVIEW_QUEST_ID));
                    json = cursor.getString(cursor.getColumnIndex(KEY_MISSION_JSON));

                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            Common.exception(e);
        }

        return json;
    }

    /**
     * Removes every preview row with that id, so duplicates left by repeated addMissionPreview
     * calls all go.
     */
    public void deleteMissionPreview(int previewId) {
        try {
            String selectQuery = "DELETE FROM " + TABLE_MISSION_PREVIEW + " WHERE " +
                    KEY_MISSION_PREVIEW_QUEST_ID + " = " + previewId;

            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(selectQuery);
        } catch (Exception e) {
            Common.exception(e);
        }
    }

    /**
     * Appends one rating row per call with no check for an existing one; isMissionRateExists
     * answers that separately.
     */
    public void addMissionRate(MissionRate missionRate) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(KEY_MISSION_RATE_MISSION_ID, missionRate.getMissionId());
            values.put(KEY_MISSION_RATE_NUMBER_OF_STARS, missionRate.getNumberOfStars());

            db.insert(TABLE_MISSION_RATE, null, values);
        } catch (Exception e) {
            Common.exception(e);
        }
    }

    /**
     * Returns every stored rating with its mission id and star count; the primary key is not read
     * back.
     */
    public ArrayList<MissionRate> getMissionRate() {
        ArrayList<MissionRate> missionRates = new ArrayList<MissionRate>();

        try {
            String selectQuery = "SELECT * FROM " + TABLE_MISSION_RATE;

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {
                do {
                    int missionId = cursor.getInt(cursor.getColumnIndex(KEY_MISSION_RATE_MISSION_ID));
                    int numberOfStrats = cursor.getInt(cursor.getColumnIndex(KEY_MISSION_RATE_NUMBER_OF_STARS));

                    MissionRate missionRate = new MissionRate();
                    missionRate.setMissionId(missionId);
                    missionRate.setNumberOfStars(numberOfStrats);
                    missionRates.add(missionRate);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            Common.exception(e);
        }

        return missionRates;
    }

    /**
     * Deletes every rating row for that mission id, however many repeated adds created.
     */
    public void deleteMissionRate(int questId) {
        try {
            String selectQuery = "DELETE FROM " + TABLE_MISSION_RATE + " WHERE " +
                    KEY_MISSION_RATE_MISSION_ID + " = " + questId;

            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(selectQuery);
        } catch (Exception e) {
            Common.exception(e);
        }
    }

    /**
     * Returns true if at least one rating row exists for the id. Column values are read per row
     * but only the presence of a row decides the result.
     */
    public boolean isMissionRateExists(int questId) {
        boolean exists = false;

        try {
            String selectQuery = "SELECT * FROM " + TABLE_MISSION_RATE + " WHERE " +
                    KEY_MISSION_RATE_MISSION_ID + " = " + questId;

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {
                do {
                    int missionId = cursor.getInt(cursor.getColumnIndex(KEY_MISSION_RATE_MISSION_ID));
                    int numberOfStrats = cursor.getInt(cursor.getColumnIndex(KEY_MISSION_RATE_NUMBER_OF_STARS));

                    exists = true;
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            Common.exception(e);
        }

        return exists;
    }

    /**
     * Appends a starting point row with no null check; ContentValues stores a null json as SQL
     * NULL.
     */
    public void addStartingPoint(int startingPointId, String json) {
        try {

            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(KEY_STARTING_POINT_ID, startingPointId);
            values.put(KEY_STARTING_POINT_JSON, json);

            db.insert(TABLE_STARTING_POINT, null, values);
        } catch (Exception e) {
            Common.exception(e);
        }
    }

    /**
     * Rewrites the JSON for every row with that starting point id. As with the other updates, a
     * null json is stored as the text null because of String.valueOf.
     */
    public void updateStartingPoint(int startingPointId, String json) {
        try {
            String selectQuery = "UPDATE " + TABLE_STARTING_POINT + " SET " +
                    KEY_STARTING_POINT_JSON + " = ?" + " WHERE " +
                    KEY_STARTING_POINT_ID + " = " + startingPointId;

            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(selectQuery, new Object[]{String.valueOf(json)});
        } catch (Exception e) {
            Common.exception(e);
        }
    }

    public void deleteStartingPoint(int startingPointId) {
        try {
            String selectQuery = "DELETE FROM " + TABLE_STARTING_POINT + " WHERE " +
                    KEY_STARTING_POINT_ID + " = " + startingPointId;

            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(selectQuery);
        } catch (Exception e) {
            Common.exception(e);
        }
    }

    /**
     * Stores quest JSON under its quest id in the quests table; getQuests later parses this text.
     * Repeated calls with one id add repeated rows.
     */
    public void addMission(int id, String json) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(KEY_QUEST_ID, id);
            values.put(KEY_QUEST_JSON, json);

            db.insert(TABLE_QUEST, null, values);
        } catch (Exception e) {
            Common.exception(e);
        }
    }

    /**
     * Replaces the stored JSON for all rows with that quest id; a missing id changes nothing.
     */
    public void updateQuest(int questId, String json) {
        try {
            String selectQuery = "UPDATE " + TABLE_QUEST + " SET " +
                    KEY_QUEST_JSON + " = ? WHERE " +
                    KEY_QUEST_ID + " = " + questId;

            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(selectQuery, new Object[]{String.valueOf(json)});
        } catch (Exception e) {
            Common.exception(e);
        }
    }

    /**
     * Removes every quest row with that id.
     */
    public void deleteQuest(int id) {
        try {
            String selectQuery = "DELETE FROM " + TABLE_QUEST + " WHERE " +
                    KEY_QUEST_ID + " = " + id;

            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(selectQuery);
        } catch (Exception e) {
            Common.exception(e);
        }
    }

    /**
     * Parses each stored JSON with QuestHandler.parseOneQuests and keeps only quests whose
     * published-at value is non-null and non-empty. An unpublished quest stays in the table but is
     * left out of the list. The cursor is declared outside the try, so the finally block closes it
     * even when parsing a row throws. In that case the quests gathered before the failing row are
     * returned, and the rows after it are skipped.
     */
    public ArrayList<Quest> getQuests() {
        ArrayList<Quest> quests = new ArrayList<Quest>();
        Cursor cursor = null;
        try {
            String selectQuery = "SELECT * FROM " + TABLE_QUEST;

            SQLiteDatabase db = this.getReadableDatabase();
            cursor = db.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {
                do {
                    int pId = cursor.getInt(cursor.getColumnIndex(KEY_QUEST_PRIMARY_KEY));
                    int questId = cursor.getInt(cursor.getColumnIndex(KEY_QUEST_ID));
                    String json = cursor.getString(cursor.getColumnIndex(KEY_QUEST_JSON));
                    Quest quest = QuestHandler.parseOneQuests(json);

                    // If parseOneQuests gives null for a row, this call throws and the loop ends
                    // through the catch block.
                    if(quest.getPublishedAt() != null && !quest.getPublishedAt().isEmpty()) {
                        quests.add(quest);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Common.exception(e);
        } finally {
            if (cursor != null) cursor.close();
        }

        return quests;
    }

    /**
     * Keeps ids in the update table free of repeats. It loads all stored ids through
     * getMissionUpdates and returns early on a match. For example, with stored ids 3 and 7,
     * missionId 7 inserts nothing, while 9 adds one row.
     */
    public void addMissionUpdate(int missionId) {
        try {
            ArrayList<Integer> updates = getMissionUpdates();

            for(int id : updates) {
                if(id == missionId)
                    return;
            }
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(KEY_QUEST_UPDATE_ID, missionId);

            db.insert(TABLE_QUEST_UPDATE, null, values);
        } catch (Exception e) {
            Common.exception(e);
        }
    }

    /**
     * Returns the stored quest ids in query order; addMissionUpdate relies on this full list for
     * its repeat check.
     */
    public ArrayList<Integer> getMissionUpdates() {
        ArrayList<Integer> missions = new ArrayList<Integer>();
        try {
            String selectQuery = "SELECT * FROM " + TABLE_QUEST_UPDATE;

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);

            if (cursor.moveToFirst()) {
                do {
                    int pId = cursor.getInt(cursor.getColumnIndex(KEY_QUEST_UPDATE_PRIMARY_KEY));
                    int questId = cursor.getInt(cursor.getColumnIndex(KEY_QUEST_UPDATE_ID));

                    missions.add(questId);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            Common.exception(e);
        }

        return missions;
    }

    /**
     * Runs the same CREATE TABLE IF NOT EXISTS as onCreate for the badge sync table. Every badge
     * sync method calls it first, so those methods find the table even in a file that lacks it.
     * When the table already exists, it does nothing beyond logging the statement.
     */
    private void addBadgeSyncTable() {
        try {
            String CREATE_MISSION_SYNC_BADGE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_MISSION_SYNC_BADGES+ " ( " +
                    KEY_MISSION_SYNC_BADGE_PRIMARY_KEY + " INTEGER PRIMARY KEY, " +
                    KEY_MISSION_SYNC_BADGE_EMAIL + " TEXT, " + KEY_MISSION_SYNC_BADGE_DATA +
                    " TEXT )";
            Common.log(TAG, CREATE_MISSION_SYNC_BADGE_TABLE);
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(CREATE_MISSION_SYNC_BADGE_TABLE);
        } catch (Exception e) {
            Common.exception(e);
        }
    }

    /**
     * Serializes the BadgeSync with MissionSync.convertBadgeSynToJsonString and stores that text
     * with the email. The row's primary key becomes known only when getBadgeSync reads it back.
     */
    public void addBadgeSync(String email, BadgeSync badgeSync) {
        try {
            addBadgeSyncTable();

            String data = MissionSync.convertBadgeSynToJsonString(badgeSync);

            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(KEY_MISSION_SYNC_BADGE_EMAIL, email);
            values.put(KEY_MISSION_SYNC_BADGE_DATA, data);

            db.insert(TABLE_MISSION_SYNC_BADGES, null, values);
        } catch (Exception e) {
            Common.exception(e);
        }
    }

    /**
     * The email is bound as a parameter. String.valueOf turns a null email into the text null,
     * which matches only rows stored with that text. Each row's JSON is parsed back, and the row's
     * primary key is set on the object, so that updateBadgeSync and deleteBadgeSync(int) can
     * target that exact row later.
     */
    public ArrayList<BadgeSync> getBadgeSync(String email) {
        addBadgeSyncTable();
        ArrayList<BadgeSync> badges = new ArrayList<BadgeSync>();
        try {
            String selectQuery = "SELECT * FROM " + TABLE_MISSION_SYNC_BADGES + " WHERE " +
                    KEY_MISSION_SYNC_BADGE_EMAIL + " = ?";

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(email)});

            if (cursor.moveToFirst()) {
                do {
                    int pId = cursor.getInt(cursor.getColumnIndex(KEY_MISSION_SYNC_BADGE_PRIMARY_KEY));
                    String json = cursor.getString(cursor.getColumnIndex(KEY_MISSION_SYNC_BADGE_DATA));
                    BadgeSync badgeSync = MissionSync.convertJsonStringToBadgeSyn(json);
                    badgeSync.setPrimaryKey(pId);

                    badges.add(badgeSync);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            Common.exception(e);
        }

        return badges;
    }

    /**
     * Filters by mission id in Java after parsing, because the mission id exists only inside the
     * stored JSON. For example, three rows for the email, two of them with missionId 12, yield a
     * list of two.
     */
    public ArrayList<BadgeSync> getBadgeSync(String email, int missionId) {
        addBadgeSyncTable();
        ArrayList<BadgeSync> badges = new ArrayList<BadgeSync>();
        try {
            String selectQuery = "SELECT * FROM " + TABLE_MISSION_SYNC_BADGES + " WHERE " +
                    KEY_MISSION_SYNC_BADGE_EMAIL + " = ?";

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(email)});

            if (cursor.moveToFirst()) {
                do {
                    int pId = cursor.getInt(cursor.getColumnIndex(KEY_MISSION_SYNC_BADGE_PRIMARY_KEY));
                    String json = cursor.getString(cursor.getColumnIndex(KEY_MISSION_SYNC_BADGE_DATA));
                    BadgeSync badgeSync = MissionSync.convertJsonStringToBadgeSyn(json);
                    badgeSync.setPrimaryKey(pId);

                    if(badgeSync.getMissionId() == missionId)
                        badges.add(badgeSync);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            Common.exception(e);
        }

        return badges;
    }

    /**
     * Moves every badge sync row whose email is the literal text -1 over to the given email and
     * leaves rows under any other email untouched. A second call finds no -1 rows left and changes
     * nothing.
     */
    public void updateBadgeSyncEmail(String email) {
        addBadgeSyncTable();
        try {
            String selectQuery = "UPDATE " + TABLE_MISSION_SYNC_BADGES + " SET " +
                    KEY_MISSION_SYNC_BADGE_EMAIL + " = ? WHERE " +
                    KEY_MISSION_SYNC_BADGE_EMAIL + " = '-1'";

            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(selectQuery, new Object[]{String.valueOf(email)});
        } catch (Exception e) {
            Common.exception(e);
        }
    }

    /**
     * Rewrites the JSON of one row picked by both email and primary key. The BadgeSync must
     * therefore come from getBadgeSync, and a different email matches nothing, which leaves the
     * row unchanged.
     */
    public void updateBadgeSync(String email, BadgeSync badgeSync) {
        addBadgeSyncTable();
        try {
            String data = MissionSync.convertBadgeSynToJsonString(badgeSync);
            String selectQuery = "UPDATE " + TABLE_MISSION_SYNC_BADGES + " SET " +
                    KEY_MISSION_SYNC_BADGE_DATA + " = ? WHERE " +
                    KEY_MISSION_SYNC_BADGE_EMAIL + " = ? AND " +
                    KEY_MISSION_SYNC_BADGE_PRIMARY_KEY + " = " + badgeSync.getPrimaryKey();

            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(selectQuery, new Object[]{String.valueOf(data), String.valueOf(email)});
        } catch (Exception e) {
            Common.exception(e);
        }
    }

    /**
     * Clears the badge sync table for every email, not only the current one.
     */
    public void deleteBadgeSync() {
        try {
            addBadgeSyncTable();
            String deleteQuery = "DELETE FROM " + TABLE_MISSION_SYNC_BADGES;
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(deleteQuery);
        } catch (Exception e) {
            Common.exception(e);
        }
    }

    /**
     * Removes the single row with that primary key, as set by getBadgeSync; the key is logged
     * first.
     */
    public void deleteBadgeSync(int pk) {
        try {
            addBadgeSyncTable();

            Common.log(TAG, "deleteBadgeSync_pk:" + pk);
            String badgeSyncQuery = "DELETE FROM " + TABLE_MISSION_SYNC_BADGES +
                    " WHERE " + KEY_MISSION_SYNC_BADGE_PRIMARY_KEY + " = " + pk;
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(badgeSyncQuery);
        } catch (Exception e) {
            Common.exception(e);
        }
    }

    /**
     * Creates the card sync table if it is absent, with the same columns as onCreate's statement.
     */
    private void addCardSyncTable() {
        try {
            String CREATE_MISSION_SYNC_CARD_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_MISSION_SYNC_CARDS+ " ( " +
                    KEY_MISSION_SYNC_CARD_PRIMARY_KEY + " INTEGER PRIMARY KEY, " +
                    KEY_MISSION_SYNC_CARD_EMAIL + " TEXT, " + KEY_MISSION_SYNC_CARD_DATA +
                    " TEXT )";
            Common.log(TAG, CREATE_MISSION_SYNC_CARD_TABLE);
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(CREATE_MISSION_SYNC_CARD_TABLE);
        } catch (Exception e) {
            Common.exception(e);
        }
    }

    /**
     * Stores the CardSync as JSON under the email. Unlike addBadgeSync, it runs no create-table
     * step first.
     */
    public void addCardSync(String email, CardSync cardSync) {
        try {
            String data = MissionSync.convertCardSynToJsonString(cardSync);

            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(KEY_MISSION_SYNC_CARD_EMAIL, email);
            values.put(KEY_MISSION_SYNC_CARD_DATA, data);

            db.insert(TABLE_MISSION_SYNC_CARDS, null, values);
        } catch (Exception e) {
            Common.exception(e);
        }
    }

    /**
     * Returns all card sync records for the email in query order. Unlike getBadgeSync, the row's
     * primary key is not set on the parsed objects.
     */
    public ArrayList<CardSync> getCardsSync(String email) {
        ArrayList<CardSync> cardSyncs = new ArrayList<CardSync>();
        try {
            String selectQuery = "SELECT * FROM " + TABLE_MISSION_SYNC_CARDS + " WHERE " +
                    KEY_MISSION_SYNC_CARD_EMAIL + " = ?";

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(email)});

            if (cursor.moveToFirst()) {
                do {
                    String json = cursor.getString(cursor.getColumnIndex(KEY_MISSION_SYNC_CARD_DATA));
                    CardSync cardSync = MissionSync.convertJsonStringToCardSyn(json);

                    cardSyncs.add(cardSync);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            Common.exception(e);
        }

        return cardSyncs;
    }

    /**
     * Filters by card id in Java after parsing each row, because the card id exists only inside
     * the stored JSON.
     */
    public ArrayList<CardSync> getCardsSync(String email, int cardId) {
        ArrayList<CardSync> cardSyncs = new ArrayList<CardSync>();
        try {
            String selectQuery = "SELECT * FROM " + TABLE_MISSION_SYNC_CARDS + " WHERE " +
                    KEY_MISSION_SYNC_CARD_EMAIL + " = ?";

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(email)});

            if (cursor.moveToFirst()) {
                do {
                    String json = cursor.getString(cursor.getColumnIndex(KEY_MISSION_SYNC_CARD_DATA));
                    CardSync cardSync = MissionSync.convertJsonStringToCardSyn(json);

                    if(cardId == cardSync.getCardId())
                        cardSyncs.add(cardSync);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            Common.exception(e);
        }

        return cardSyncs;
    }

    /**
     * Reassigns card sync rows stored under the literal email text -1 to the given email, just as
     * updateBadgeSyncEmail does for badges.
     */
    public void updateCardSyncEmail(String email) {
        try {
            String selectQuery = "UPDATE " + TABLE_MISSION_SYNC_CARDS + " SET " +
                    KEY_MISSION_SYNC_CARD_EMAIL + " = ? WHERE " +
                    KEY_MISSION_SYNC_CARD_EMAIL + " = '-1'";

            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(selectQuery, new Object[]{String.valueOf(email)});
        } catch (Exception e) {
            Common.exception(e);
        }
    }

    /**
     * Removes all card sync rows for every email.
     */
    public void deleteCardSync() {
        try {
            String deleteQuery = "DELETE FROM " + TABLE_MISSION_SYNC_CARDS;
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(deleteQuery);
        } catch (Exception e) {
            Common.exception(e);
        }
    }

    /**
     * Stores one step record per call under the email, turning the boolean flag into 1 or 0 for
     * the INTEGER column.
     */
    public void addSteps(String email, Steps steps) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(KEY_STEPS_EMAIL, email);
            values.put(KEY_STEPS_STEPS, steps.getSteps());
            values.put(KEY_STEPS_TIMESTAMP, steps.getTimestamp());
            values.put(KEY_STEPS_DISTANCE, steps.getDistance());
            values.put(KEY_STEPS_IS_SEND_TO_SERVER, steps.isSendToServer()?1:0);

            db.insert(TABLE_STEPS, null, values);
        } catch (Exception e) {
            Common.exception(e);
        }
    }

    /**
     * Returns every step record for the email with its primary key and with the flag turned back
     * into a boolean. A null email is bound as the text null.
     */
    public ArrayList<Steps> getSteps(String email) {
        ArrayList<Steps> stepses = new ArrayList<Steps>();
        try {
            String selectQuery = "SELECT * FROM " + TABLE_STEPS + " WHERE " +
                    KEY_STEPS_EMAIL + " = ?";

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(email)});

            if (cursor.moveToFirst()) {
                do {
                    int id = cursor.getInt(cursor.getColumnIndex(KEY_STEPS_PRIMARY_KEY));
                    int steps = cursor.getInt(cursor.getColumnIndex(KEY_STEPS_STEPS));
                    String timestamp = cursor.getString(cursor.getColumnIndex(KEY_STEPS_TIMESTAMP));
                    int distance = cursor.getInt(cursor.getColumnIndex(KEY_STEPS_DISTANCE));
                    int isSendToServer = cursor.getInt(cursor.getColumnIndex(KEY_STEPS_IS_SEND_TO_SERVER));

                    Steps stepEntity = new Steps();
                    stepEntity.setPrimaryKey(id);
                    stepEntity.setSteps(steps);
                    stepEntity.setTimestamp(timestamp);
                    stepEntity.setDistance(distance);
                    stepEntity.setSendToServer(isSendToServer!=0);

                    stepses.add(stepEntity);
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception e) {
            Common.exception(e);
        }

        return stepses;
    }

    /**
     * Empties the steps table for all emails at once.
     */
    public void deleteSteps() {
        try {
            String deleteQuery = "DELETE FROM " + TABLE_STEPS;
            SQLiteDatabase db = this.getWritableDatabase();
            db.execSQL(deleteQuery);
        } catch (Exception e) {
            Common.exception(e);
        }
    }

    /**
     * Deletes one group of rows per list element, matching the email and that element's timestamp.
     * Every stored row sharing both values goes, including repeats. For example, a list of two
     * entries removes all rows for the email at either timestamp. An empty list deletes nothing,
     * and a failure partway through leaves the earlier deletes done.
     */
    public void deleteSteps(String email, ArrayList<Steps> steps) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String deleteQuery;
            for(Steps s : steps) {
                deleteQuery = "DELETE FROM " + TABLE_STEPS+
                        " WHERE " + KEY_STEPS_EMAIL+" = ? AND "+
                        KEY_STEPS_TIMESTAMP +" = ?";
                db.execSQL(deleteQuery,
                        new Object[]{String.valueOf(email), String.valueOf(s.getTimestamp())});
            }
        } catch (Exception e) {
            Common.exception(e);
        }
    }
}
