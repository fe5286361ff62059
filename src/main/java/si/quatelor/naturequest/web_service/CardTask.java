/*
 * Synchronises the whole local card store with the server list. doInBackground fetches the card
 * JSON and hands it to checkCardUpdateNew, which compares server and database cards by id. Changed
 * or new cards are queued for download. Cards gone from the server are deleted with their image
 * unless a CardWin row refers to them. downloadCards then saves each image and inserts or updates
 * its row. onPostExecute notifies the ICard listener on the UI thread even when the request
 * failed.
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
import si.quatelor.naturequest.interfacess.ICard;
import si.quatelor.naturequest.model.Card;
import si.quatelor.naturequest.model.CardWin;

public class CardTask extends AsyncTask<Boolean, Void, Void> {
    private static final String TAG = "CardTask";
    private ICard iCard;
    private Context context;
    private DBHandler dbHandler;
    private boolean isFirstTime;

    public CardTask(Context context, ICard iCard) {
        this.isFirstTime = false;
        this.iCard = iCard;
        this.context = context;
        dbHandler = DBHandler.getInstance(context);
    }

    @Override
    protected Void doInBackground(Boolean... arg) {
        int status = 0;
        HttpURLConnection conn = null;
        try {
            if (arg.length > 0)
                isFirstTime = arg[0];
            String urlString =  Common.URL_CARDS;
            Common.log(TAG, urlString);
            URL url = new URL(urlString);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(Constants.CONNECTION_TIME_OUT);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            conn.setRequestMethod("GET");
            status = conn.getResponseCode();
            Common.log(TAG, "statusCode:" + status);
            if (status != 200) {
                Common.log(TAG, "HTTP status not OK:" + conn.getResponseCode() + " msg:" + conn.getResponseMessage());
                return null;
            }
            InputStream responseStream = conn.getInputStream();
            StringBuffer responseStreamData = new StringBuffer();
            String line;
            BufferedReader br = new BufferedReader(new InputStreamReader(responseStream));
            while ((line = br.readLine()) != null) {
                responseStreamData.append(line);
            }
            responseStream.close();
            // readLine drops line endings, so the body reaches checkCardUpdateNew as one joined
            // string.
            line = responseStreamData.toString();
            Common.log(TAG, line);
            checkCardUpdateNew(line);
        } catch (Exception e) {
            Common.exception(e);
        } finally {
            if (conn != null)
                conn.disconnect();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (iCard != null)
            iCard.requestCardFinished();
    }

    /**
     * Works in three passes. First, stored cards are checked against the server: changed ones are
     * queued, and missing ones are marked for deletion. Second, server cards absent from the
     * database are queued. Third, deletions run before downloads. Example: database {1, 2} and
     * server {2, 3}, with card 2 changed, give downloads [2, 3] and deletion candidate [1]. An
     * empty server list marks every stored card for deletion. If parseCards throws, nothing is
     * changed.
     */
    private void checkCardUpdateNew(String cardsJson)
    {
        try {
            ArrayList<Card> cardsDB = dbHandler.getCards();
            ArrayList<Card> cardsServer = CardHelper.parseCards(context,cardsJson);
            ArrayList<Card> cardsToDownload = new ArrayList();
            ArrayList<Card> cardsToDelete = new ArrayList();
            boolean existsOnServer = false;
            for(Card cDB:cardsDB)
            {
                existsOnServer = false;
                for(Card cS:cardsServer)
                {
                    if (cDB.getId() == cS.getId())
                    {
                        if (!CardHelper.isCardEqual(cDB.getUpdatedAt(),cS.getUpdatedAt()))
                        {
                            cardsToDownload.add(cS);
                        }
                        existsOnServer=true;
                        break;
                    }
                }
                if (!existsOnServer)
                    cardsToDelete.add(cDB);
            }
            // Checks the database per server card instead of using the cardsDB snapshot; both show
            // the same state here because nothing has been written yet.
            for(Card cS:cardsServer)
            {
                if (dbHandler.getCard(cS.getId()) == null)
                    cardsToDownload.add(cS);
            }

            // A card with CardWin rows is kept even when it is gone from the server. Otherwise its
            // image file is removed, then its row.
            for(Card c:cardsToDelete)
            {
                ArrayList<CardWin> cardsW = dbHandler.getCardsWin(c.getId());
                if (cardsW == null || cardsW.isEmpty())
                {
                    CardHelper.deleteImage(context, c.getImgUrl());
                    dbHandler.deleteCard(c);
                }
            }

            downloadCards(cardsToDownload);

        } catch (Exception e)
        {
            Common.exception(e);
        }
    }

    /**
     * Saves each image before adding or updating its row. An exception on any card ends the loop,
     * so the remaining cards are not processed.
     */
    private void downloadCards(ArrayList<Card> cards)
    {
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

        } catch (Exception e)
        {
            Common.exception(e);
        }
    }

    private void checkCardUpdate(String cardsJson) {
        try {
            ArrayList<Card> cardsServer=CardHelper.parseCards(context, cardsJson);
            ArrayList<Card> cardsDB=dbHandler.getCards();
            boolean isCardExistInDB=false;
            Bitmap bitmap;
            for (Card cServer:cardsServer)
            {
                for (Card cDB:cardsDB)
                {
                    if (cServer.getId()==cDB.getId()) {
                        isCardExistInDB=true;
                        //provera da li ima promene
                        if (CardHelper.isCardEqual(cServer.getUpdatedAt(), cDB.getUpdatedAt())) {
                            try
                            {
                                if (!isFirstTime) {
                                    bitmap = Common.downloadImage(cServer.getImgUrl());
                                    CardHelper.saveImage(context, bitmap, cServer.getImgUrl());
                                    Common.freeMemmory(bitmap);
                                }
                                dbHandler.updateCard(cServer);
                            } catch (Exception e)
                            {
                                Common.exception(e);
                            }
                        }
                    }
                }
                if (!isCardExistInDB)
                {
                    try {
                        if (!isFirstTime) {
                            bitmap = Common.downloadImage(cServer.getImgUrl());
                            CardHelper.saveImage(context, bitmap, cServer.getImgUrl());
                            Common.freeMemmory(bitmap);
                        }
                        dbHandler.addCard(cServer);
                    } catch (Exception e)
                    {
                        Common.exception(e);
                    }

                }
                isCardExistInDB=false;
            }

            //provera za izbacivanje kartica koje admin izbrisao
            boolean isExist=false;
            cardsDB=dbHandler.getCards();
            for (Card cDB:cardsDB)
            {
                isExist=false;
                for (Card cServer:cardsServer)
                {
                    if (cDB.getId()==cServer.getId())
                        isExist=true;
                }
                if (!isExist)
                {
                    dbHandler.deleteCard(cDB);
                    CardHelper.deleteImage(context,cDB.getImgUrl());
                }
            }
        } catch (Exception e) {
            Common.exception(e);
        }
    }
}
