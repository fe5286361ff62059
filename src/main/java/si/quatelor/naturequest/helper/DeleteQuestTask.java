/*
 * Deletes on a background thread and updates the lists on the main thread. doInBackground clears
 * the quest's folder and everything QuestHandler and DBHandler keep for it. onPostExecute then
 * edits UserData and notifies the listener. The quest and questDownload fields carry the
 * parameters from the first step to the second.
 */
package si.quatelor.naturequest.helper;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;

import si.quatelor.naturequest.interfacess.IDeleteQuest;
import si.quatelor.naturequest.model.Game;
import si.quatelor.naturequest.model.Quest;
import si.quatelor.naturequest.model.QuestDownload;
import si.quatelor.naturequest.model.SightDownload;
import si.quatelor.naturequest.model.UserData;

/**
 * Deletes a downloaded quest: its files, its stored JSON, its progress and its preview row; then
 * takes it out of UserData and calls back. Params: Quest (may be null), QuestDownload, language
 * string, user Location (unused). The ids come from the QuestDownload.
 */
public class DeleteQuestTask extends AsyncTask<Object, Void, Void> {
    private static final String TAG = "DeleteQuestTask";

    private Context context;
    private IDeleteQuest iDeleteQuest;
    private Quest quest;
    private QuestDownload questDownload;

    public DeleteQuestTask(Context context, IDeleteQuest iDeleteQuest) {
        this.context = context;
        this.iDeleteQuest = iDeleteQuest;
    }

    @Override
    protected Void doInBackground(Object... params) {
        try {
            quest = (Quest) params[0];
            questDownload = (QuestDownload) params[1];
            String username = (String) params[2];
            // A null QuestDownload fails here and the catch swallows the error. onPostExecute then
            // leaves UserData alone but still calls back. A failure further on stops the remaining
            // deletions, yet the quest is still removed from UserData.
            int idQuest = questDownload.getIdQuestDownload();
            Common.log(TAG, "delete:" + idQuest);

            // The quest's files sit in a folder named by its id; for example, id 42 is files/42.
            Common.deleteRecursive(new File(context.getFilesDir(), "" + idQuest));
            QuestHandler.saveQuestDownload(context, idQuest, null, username);

            QuestHandler.deleteCheckInIndoor(context, idQuest, username);
            // Check-ins, solved games and points are deleted for every sight of the download and
            // every game of each sight.
            for (SightDownload sightDownload : questDownload.sightDownloadArr) {
                QuestHandler.deleteCheckInOutdoor(context, idQuest, sightDownload.getIdSight(), username);
                for (Game game : sightDownload.gamesArr) {
                    QuestHandler.deleteSolvedGame(context, idQuest, sightDownload.getIdSight(), game.getIdGame(), username);
                    QuestHandler.deletePointsChalange(context, idQuest, sightDownload.getIdSight(), game.getIdGame());
                }
            }
            QuestHandler.deletePoints(context, idQuest, username);
            QuestHandler.removeShow(context, idQuest, username);
            QuestHandler.removeSightVisible(context, idQuest);
            QuestHandler.removeStartMissionBtnPressed(context, idQuest);
            QuestHandler.removeUserDownloadOfflineMap(context, idQuest);
            QuestHandler.removeRandomFreeOfflineMapPressed(context, idQuest);

            DBHandler.getInstance(context).deleteMissionPreview(idQuest);
        } catch (Exception e) {
            Common.exception(e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (questDownload != null) {
            UserData userData = UserData.getInstance(context);
            // Every entry with the quest's id is removed. The i-- makes the next pass check the
            // entry that shifted into the freed index, so matches at indices 2 and 3 are both
            // removed.
            for (int i = 0; i < userData.downloadQuestsArr.size(); i++) {
                if (userData.downloadQuestsArr.get(i).getIdQuestDownload() == questDownload.getIdQuestDownload()) {
                    userData.downloadQuestsArr.remove(i);
                    i--;
                }
            }
            userData.questsArr.remove(quest);
        }
        // The listener is optional, and it is called even when the deletion failed.
        if (iDeleteQuest != null)
            iDeleteQuest.deleteDidFinished();
    }
}
