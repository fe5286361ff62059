/*
 * Resets a mission and draws new hunt positions off the main thread, then reports to the listener
 * on the main thread. doInBackground reads its five parameters by position, so passing them in
 * another order or of another type throws a ClassCastException there. QuestHandler.resetQuest runs
 * first and LocationHelper.generatFreeLinearPath second, which leaves the stored path unchanged
 * when the location is null.
 */
package si.quatelor.naturequest.helper;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;

import si.quatelor.naturequest.interfacess.IResetQuest;
import si.quatelor.naturequest.model.Quest;
import si.quatelor.naturequest.model.QuestDownload;

/**
 * Resets a mission's progress and chooses new hunt positions around the user, in the background.
 * Params: Quest, QuestDownload, String username, Location userLocation, Boolean cancell.
 */
public class ResetQuestTask extends AsyncTask<Object, Void, Boolean> {
    private Context context;
    private IResetQuest iResetQuest;

    public ResetQuestTask(Context context, IResetQuest iResetQuest) {
        this.context = context;
        this.iResetQuest = iResetQuest;
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        Quest quest = (Quest) params[0];
        QuestDownload questDownload = (QuestDownload) params[1];
        String username = (String) params[2];
        Location userLocation = (Location) params[3];

        QuestHandler.resetQuest(context, quest, questDownload, username);
        LocationHelper.generatFreeLinearPath(context, quest, userLocation);
        // The fifth parameter is passed back as given: it is not derived from either call.
        return (Boolean) params[4];
    }

    @Override
    protected void onPostExecute(Boolean cancell) {
        super.onPostExecute(cancell);
        // Without a listener the result is dropped.
        if (iResetQuest != null)
            iResetQuest.resetDidFinished(cancell);
    }
}
