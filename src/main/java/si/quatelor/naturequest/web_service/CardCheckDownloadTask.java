/*
 * For one quest, works out which of its game cards need fetching and stores them locally.
 * doInBackground pulls the full card list from the server and collects the quest's card ids. It
 * queues the server copy of a card when the card is missing from the database, its image file is
 * missing, or its updatedAt differs from the stored one. downloadCards then saves each queued
 * image and inserts or updates the row. onPostExecute notifies the ICardCheckDownload listener on
 * the UI thread, whether or not anything was downloaded.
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
import java.util.HashSet;

import si.quatelor.naturequest.helper.CardHelper;
import si.quatelor.naturequest.helper.Common;
import si.quatelor.naturequest.helper.Constants;
import si.quatelor.naturequest.helper.DBHandler;
import si.quatelor.naturequest.interfacess.ICardCheckDownload;
import si.quatelor.naturequest.model.Card;
import si.quatelor.naturequest.model.Quest;
import si.quatelor.naturequest.model.Sight;

public class CardCheckDownloadTask extends AsyncTask<Quest, Void, Void> {
    private static final String TAG = "CardCheckDownloadTask";
    private ICardCheckDownload iCardCheckDownload;
    private Context context;
    private DBHandler dbHandler;
    private Quest quest;

    public CardCheckDownloadTask(Context context, ICardCheckDownload iCardCheckDownload) {
        this.context = context;
        this.iCardCheckDownload = iCardCheckDownload;
    }

    @Override
    protected Void doInBackground(Quest... arg) {
        // Only arg[0] is used. A null first element fails the instanceof test, so the task does no
        // work but still notifies the listener.
        if (arg == null || arg.length == 0)
            return null;

        if (arg[0] instanceof Quest) {
            this.quest = arg[0];
            dbHandler = DBHandler.getInstance(context);
            ArrayList<Card> allCards = fetchJsonCards();
            // A set, so a card used by several sights is checked once; ids of 0 or below are
            // skipped.
            HashSet<Integer> questCardIds = new HashSet<>();
            for (Sight s : quest.sightsArr) {
                if (s.getGameCardId() > 0) {
                    questCardIds.add(s.getGameCardId());
                    Common.log(TAG, "card quest:" + s.getGameCardId());
                }
            }

            //check if card update or not
            Card savedCard;
            ArrayList<Card> cardsToDownload = new ArrayList();
            for (Integer cardId : questCardIds) {
                savedCard = dbHandler.getCard(cardId);
                // Every branch takes the server copy from allCards. If the server list lacks the
                // id, nothing is queued, so an empty list from fetchJsonCards means no downloads
                // at all.
                if (savedCard == null) {
                    for (Card ac : allCards) {
                        if (cardId == ac.getId()) {
                            cardsToDownload.add(ac);
                            break;
                        }
                    }
                    continue;
                }
                //provera da li ima slika na disku
                Bitmap cardBitmap = CardHelper.loadImageFromFolder(context, savedCard.getImgUrl());
                if (cardBitmap == null) {
                    for (Card ac : allCards) {
                        if (cardId == ac.getId()) {
                            cardsToDownload.add(ac);
                            break;
                        }
                    }
                    continue;
                }
                Common.freeMemmory(cardBitmap);
                // The card is stored and its image is present, so it is queued only when
                // CardHelper.isCardEqual finds the stored and server updatedAt values different.
                // If they match, the loop breaks with nothing queued.
                for (Card ac : allCards) {
                    if (savedCard.getId() == ac.getId()) {
                        if (CardHelper.isCardEqual(savedCard.getUpdatedAt(), ac.getUpdatedAt()))
                            break;
                        cardsToDownload.add(ac);
                        break;
                    }
                }
            }
            for (Card card : cardsToDownload)
                Common.log(TAG, "card to download:" + card.getId() + ":" + card.getName());
            //download change cards
            downloadCards(cardsToDownload);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (iCardCheckDownload != null)
            iCardCheckDownload.cardCheckDownloadFinished();
    }

    /**
     * Returns an empty list on a non-200 status or any exception, never null. readLine strips line
     * endings, so the lines are joined with no separator before parsing.
     */
    private ArrayList<Card> fetchJsonCards() {
        ArrayList<Card> cards = new ArrayList<>();
        int status = 0;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(Common.URL_CARDS);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(Constants.CONNECTION_TIME_OUT);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            conn.setRequestMethod("GET");
            status = conn.getResponseCode();
            Common.log(TAG, "statusCode:" + status);
            if (status != 200) {
                Common.log(TAG, "HTTP status not OK:" + conn.getResponseCode() + " msg:" + conn.getResponseMessage());
                return cards;
            }
            InputStream responseStream = conn.getInputStream();
            StringBuffer responseStreamData = new StringBuffer();
            String line;
            BufferedReader br = new BufferedReader(new InputStreamReader(responseStream));
            while ((line = br.readLine()) != null) {
                responseStreamData.append(line);
            }
            responseStream.close();
            line = responseStreamData.toString();
            Common.log(TAG, line);
            return CardHelper.parseCards(context, line);
        } catch (Exception e) {
            Common.exception(e);
        } finally {
            if (conn != null)
                conn.disconnect();
        }
        return cards;
    }

    /**
     * Each image is saved, keyed by its image URL, before the row is added or updated. A single
     * try covers the whole loop, so an exception on one card skips every card after it.
     */
    private void downloadCards(ArrayList<Card> cards) {
        try {
            Bitmap bitmap;
            for (Card card : cards) {
                bitmap = Common.downloadImage(card.getImgUrl());
                CardHelper.saveImage(context, bitmap, card.getImgUrl());
                Common.freeMemmory(bitmap);
                if (dbHandler.getCard(card.getId()) == null) {
                    dbHandler.addCard(card);
                } else {
                    dbHandler.updateCard(card);
                }
            }
        } catch (Exception e) {
            Common.exception(e);
        }
    }
}
