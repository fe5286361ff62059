/*
 * Pulls the user's sync data from the server, merges it into the local database and then fetches
 * any images that are missing on the device. doInBackground runs three stages in order. First,
 * handleServerData stores badge and card sync rows and derives win rows from them. Then
 * downloadBadgeResourcess and downloadCardResourcess read those stored sync rows back to decide
 * which images to fetch. State is shared through the DBHandler and UserData instances and the
 * email and token saved through User, and each stage catches its own exceptions, so the IGetData
 * listener is told when the task ends whether or not anything succeeded.
 */
package si.quatelor.naturequest.web_service;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import si.quatelor.naturequest.helper.CardHelper;
import si.quatelor.naturequest.helper.Common;
import si.quatelor.naturequest.helper.Constants;
import si.quatelor.naturequest.helper.DBHandler;
import si.quatelor.naturequest.helper.DateHelper;
import si.quatelor.naturequest.interfacess.IGetData;
import si.quatelor.naturequest.model.BadgeSync;
import si.quatelor.naturequest.model.BadgeWin;
import si.quatelor.naturequest.model.Card;
import si.quatelor.naturequest.model.CardSync;
import si.quatelor.naturequest.model.CardWin;
import si.quatelor.naturequest.model.MissionSync;
import si.quatelor.naturequest.model.Quest;
import si.quatelor.naturequest.model.User;
import si.quatelor.naturequest.model.UserData;

public class GetDataTask extends AsyncTask<Void, Void, Void> {
    private static final String TAG = "GetDataTask";

    private Context context = null;
    private IGetData iGetData;
    /**
     * Both handles are obtained once in the constructor through getInstance and are used by every
     * stage of the task.
     */
    private DBHandler dbHandler;
    private UserData userData;

    public GetDataTask(Context context, IGetData iGetData) {
        this.context = context;
        this.iGetData = iGetData;
        this.dbHandler = DBHandler.getInstance(context);
        this.userData = UserData.getInstance(context);
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Declared outside the try so the finally block can disconnect it even when a call inside
        // the try throws.
        HttpURLConnection urlConnection = null;
        try {

            Common.log(TAG, "GET:" + Common.URL_SYNC_DATA);

            URL url = new URL(Common.URL_SYNC_DATA);
            urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setConnectTimeout(Constants.CONNECTION_TIME_OUT);
            urlConnection.setRequestProperty("X-Requested-With", "XMLHttpRequest");
            // Authorisation uses the token that LoginTask stores through User.saveToken.
            urlConnection.setRequestProperty("Authorization", "Bearer " + User.getToken(context));
            urlConnection.setRequestMethod("GET");

            int statusCode = urlConnection.getResponseCode();
            Common.log(TAG, "statusCode:" + statusCode);

            // On any status other than 200 the body is not read and none of the three stages run,
            // so the local database is left as it was.
            if(statusCode != 200) {
                Common.log(TAG, "HTTP status not OK:" + urlConnection.getResponseCode() + " msg:" + urlConnection.getResponseMessage());
            }else {
                InputStream inputStream = null;

                //Create a InputStream
                inputStream = urlConnection.getInputStream();

                //Create a StringBuffer
                StringBuffer stringBuffer = new StringBuffer();

                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                String line = "";
                // readLine drops line breaks, so the lines are joined with no separator; for a
                // JSON reply this is harmless because raw line breaks there can only be
                // whitespace.
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuffer.append(line);
                }

                inputStream.close();

                String result = stringBuffer.toString();

                Common.log(TAG, result);

                // Order matters here: handleServerData must store the sync rows first, because
                // both download methods read those rows back from the database rather than from
                // the response.
                handleServerData(result);
                downloadBadgeResourcess();
                downloadCardResourcess();
            }

        }catch (Exception e) {
            // Any failure, including a connect timeout, is only logged, and onPostExecute still
            // notifies the listener afterwards.
            Common.exception(e);
        }finally {
            if(urlConnection != null) urlConnection.disconnect();
        }


        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // The callback carries no result, so a completed sync and a failed one look the same to
        // the listener.
        if(iGetData != null) {
            iGetData.requestGetDataFinished();
        }
    }

    /**
     * Merges the parsed server data into local tables in four passes: badge sync rows, card sync
     * rows, and then badge wins and card wins derived from everything now stored. Rows are matched
     * by their timestamp string, not by id. All passes share one try, so an exception in any pass
     * skips every pass after it.
     */
    private void handleServerData(String data) {
        try {
            // These local lists are read once before the loops, so two server entries with the
            // same timestamp are both treated as new and both passed to the add method.
            ArrayList<BadgeSync> badgeSyncArr = dbHandler.getBadgeSync(User.getEmail(context));
            ArrayList<CardSync> cardsSyncArr = dbHandler.getCardsSync(User.getEmail(context));

            MissionSync ms = MissionSync.convertJsonStringToMissionSyn(data);

            //preverimo ce so to en in enaki
            for(BadgeSync bs : ms.badgeSyncArr) {
                boolean obstojeBs = false;
                int obstojeId = -1;

                for(BadgeSync obstoje : badgeSyncArr) {
                    // The first stored badge with an equal timestamp is taken; for example, a
                    // server badge stamped T that matches local row 7 is updated in place under
                    // primary key 7.
                    if(bs.getTimestamp().equals(obstoje.getTimestamp())) {
                        obstojeBs = true;
                        obstojeId = obstoje.getPrimaryKey();
                        break;
                    }
                }

                // Copying the local key onto the server object lets updateBadgeSync target the
                // existing row instead of inserting a second one.
                if(obstojeBs) {
                    //vsebuje nastavi primarykey
                    bs.setPrimaryKey(obstojeId);

                    //posodobi
                    dbHandler.updateBadgeSync(User.getEmail(context), bs);
                }else {
                    Common.log(TAG, "badgeSyncAdd:" + bs.getMissionId());
                    dbHandler.addBadgeSync(User.getEmail(context), bs);
                }
            }

            //preveri kartice
            for(CardSync cs : ms.cardsSyncArr) {
                boolean obstojeCs = false;

                for(CardSync obstoje : cardsSyncArr) {
                    if(cs.getTimestamp().equals(obstoje.getTimestamp())) {
                        obstojeCs = true;
                        break;
                    }
                }

                // Card sync rows are only ever added, never updated; a server card whose timestamp
                // already exists locally is skipped.
                if(!obstojeCs) {
                    //doda v db
                    dbHandler.addCardSync(User.getEmail(context), cs);
                }
            }

            //preveri badgeSyncArr in tiste, ki so v badgeWin ki jih ni
            ArrayList<BadgeSync> missionsSyncList = dbHandler.getBadgeSync(User.getEmail(context));

            //loop through missionsSyncList
            for(BadgeSync m : missionsSyncList) {
                //check inside badgeWinList
                ArrayList<BadgeWin> badgeWinList = dbHandler.getBadgeWin(m.getMissionId());

                // A stored badge sync row counts as already won if any win for its mission formats
                // to the same timestamp string.
                boolean obstaja = false;

                for(BadgeWin b : badgeWinList) {
                    String timestampMission = m.getTimestamp();
                    // Wins hold epoch milliseconds while sync rows hold strings, so the win value
                    // is formatted into the sync format before the two are compared.
                    String timestampWin = DateHelper.timestampSyncData(b.getTimestamp());

                    if(timestampMission.equals(timestampWin)) {
                        obstaja = true;
                    }//end if
                }

                //add le, if not obstaja
                if(!obstaja) {
                    // A missing win is rebuilt from the sync row: its timestamp string is
                    // converted back to epoch milliseconds, fieldThree becomes the points and
                    // fieldOne the challenges.
                    BadgeWin bw = new BadgeWin();
                    bw.setMissionId(m.getMissionId());
                    long timestampGetDataMs = DateHelper.getTimestampSyncToEpoch(m.getTimestamp());
                    bw.setTimestamp(timestampGetDataMs);
                    bw.setPoints(m.getFieldThree());
                    bw.setChallenges(m.getFieldOne());

                    Common.log(TAG, "badgeWinAdd:" + bw.getMissionId());
                    dbHandler.addBadgeWin(bw);
                }
            }//end for

            //get cards win, check cards sync
            ArrayList<CardSync> cardSyncList = dbHandler.getCardsSync(User.getEmail(context));
            // This is the same reconciliation for cards, run against card sync rows re-read after
            // the merge above, so newly added server cards are included.
            for(CardSync cs : cardSyncList) {
                ArrayList<CardWin> cardWinList = dbHandler.getCardsWin(cs.getCardId());

                boolean obstaja = false;
                for(CardWin cw : cardWinList) {
                    String timestampCard = cs.getTimestamp();
                    String timestampWin = DateHelper.timestampSyncData(cw.getTimestamp());

                    if(timestampCard.equals(timestampWin)) {
                        obstaja = true;
                        Common.log(TAG, "ts1:" + timestampCard + " ts2:" + timestampWin);
                    }//end if
                }//end for

                //add le, if not obstaja
                if(!obstaja) {
                    //poisce title krog iz userData
                    String title = "";
                    // The title is the name of the quest whose id equals the card's mission id;
                    // the last match is kept, and it stays empty if userData has no such quest.
                    for(Quest q : userData.questsArr) {
                        if(q.getIdQuest() == cs.getMissionId()) {
                            title = q.getName();
                        }//end if
                    }//end for

                    Common.log(TAG, "addingCard:" + cs.getCardId());

                    CardWin cw = new CardWin();
                    cw.setCardId(cs.getCardId());
                    long timestampGetDataMs = DateHelper.getTimestampSyncToEpoch(cs.getTimestamp());
                    cw.setTimestamp(timestampGetDataMs);
                    cw.setTitle(title);
                    dbHandler.addCardWin(cw);
                }
            }//end for

        } catch(Exception e) {
            Common.exception(e);
        }
    }//end handleServerData

    /**
     * For each stored badge sync row whose quest is not marked as downloaded in userData, makes
     * sure the quest's complete-badge image exists locally. It downloads and saves the image only
     * when loading the saved copy returns null.
     */
    private void downloadBadgeResourcess() {
        try {
            //dobi sync data
            ArrayList<BadgeSync> arr = dbHandler.getBadgeSync(User.getEmail(context));
            //preveri ali imajo winData
            for(BadgeSync b : arr) {
                //user ni download-al badge, ki ga je nasel
                if(userData.getQuestDownload(b.getMissionId()) == null) {
                    // If userData has no quest for this mission id, q is null and the next line
                    // throws; the single outer catch then ends the loop, so later badges are not
                    // checked in this run.
                    Quest q = userData.getQuest(b.getMissionId());

                    Bitmap bitmapTemp = MissionSync.loadImageBadgeWin(context, q.getCompleteBadge());
                    if(bitmapTemp == null) {
                        Bitmap bitmap = Common.downloadImage(q.getCompleteBadge());
                        MissionSync.saveBadgeWin(context, bitmap, q.getCompleteBadge());
                        Common.freeMemmory(bitmap);
                    }
                }
            }
        }catch(Exception e) {
            Common.exception(e);
        }
    }//end downloadBadgeResourcess

    /**
     * Finds card sync rows whose card is absent from the database or whose image cannot be loaded
     * from the card folder. It then fetches the full card list once and downloads only those
     * cards.
     */
    private void downloadCardResourcess() {
        try {
            //dobi sync data
            ArrayList<CardSync> arrCardSync = dbHandler.getCardsSync(User.getEmail(context));

            ArrayList<Integer> arrIdsToDownload = new ArrayList<>();

            //preveri ali karta obstoja v resources
            for(CardSync cs : arrCardSync) {
                boolean obstojiWinData = false;
                Card card = dbHandler.getCard(cs.getCardId());
                if(card != null) {
                    //preveri ali slika obstaja
                    Bitmap bitmapTemp = CardHelper.loadImageFromFolder(context, card.getImgUrl());
                    // The loaded bitmap only serves to prove the file exists, so it is freed
                    // straight away.
                    if(bitmapTemp != null) obstojiWinData = true;
                    Common.freeMemmory(bitmapTemp);
                }

                if(!obstojiWinData) {
                    arrIdsToDownload.add(cs.getCardId());
                }
            }//end for

            //download chosen cards, added to resources, to db
            if(!arrIdsToDownload.isEmpty()) {
                //fetch json
                ArrayList<Card> cards = fetchJsonCards();

                //find chosen cards
                ArrayList<Card> chosen = new ArrayList<>();
                // Ids are matched against the fetched list, and an id absent from that list is
                // dropped. An id that appears twice in the sync rows yields two copies in chosen,
                // and an empty fetch result leaves chosen empty.
                for(Integer id : arrIdsToDownload) {
                    for(Card c : cards) {
                        if(id == c.getId()) {
                            chosen.add(c);
                        }//end if
                    }
                }//end for

                //download cards
                downloadCards(chosen);
            }//end if

        }catch(Exception e) {
            Common.exception(e);
        }
    }//end downloadCardResourcess

    /**
     * Fetches the full card list without an auth header. Returns an empty list on a non-200
     * status or if an exception is thrown, and otherwise the parsed cards.
     */
    private ArrayList<Card> fetchJsonCards() {
        ArrayList<Card> arr = new ArrayList<>();
        HttpURLConnection urlConnection = null;

        try {
            URL url = new URL(Common.URL_CARDS);
            urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setConnectTimeout(Constants.CONNECTION_TIME_OUT);
            urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            urlConnection.setRequestMethod("GET");

            int statusCode = urlConnection.getResponseCode();
            Common.log(TAG, "statusCode:" + statusCode);

            if(statusCode != 200) {
                Common.log(TAG, "HTTP status not OK:" + urlConnection.getResponseCode() + " msg:" + urlConnection.getResponseMessage());
                return arr;
            }else {
                InputStream inputStream = null;

                //Create a InputStream
                inputStream = urlConnection.getInputStream();

                //Create a StringBuffer
                StringBuffer stringBuffer = new StringBuffer();

                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

                String line = "";
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuffer.append(line);
                }

                inputStream.close();

                String result = stringBuffer.toString();

                Common.log(TAG, result);

                //parse cards
                arr = CardHelper.parseCards(context, result);
            }

        }catch(Exception e) {
            Common.exception(e);
        }finally {
            if(urlConnection != null) urlConnection.disconnect();
        }
        return arr;
    }//end fetchJsonCards

    /**
     * For each card, saves its image under its image URL and then either inserts the card or
     * updates the stored row with the same id. One try covers the whole loop, so a failed download
     * stops the remaining cards.
     */
    private void downloadCards(ArrayList<Card> arr) {
        try {
            for(Card c : arr) {
                Bitmap bitmap = Common.downloadImage(c.getImgUrl());
                CardHelper.saveImage(context, bitmap, c.getImgUrl());
                Common.freeMemmory(bitmap);

                // Looking the id up first chooses between addCard and updateCard, so a card that
                // is already stored is updated rather than added again.
                if(dbHandler.getCard(c.getId()) == null) {
                    //dodaj v db
                    dbHandler.addCard(c);
                }else {
                    //posodobi v DB
                    dbHandler.updateCard(c);
                }
            }
        }catch(Exception e) {
            Common.exception(e);
        }
    }//end downloadCards
}
