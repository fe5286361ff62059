/*
 * Holds in-memory state shared across screens in one process-wide instance from getInstance:
 * museum, quest, downloaded-quest and city lists, plus the user's location and zoom settings, all
 * as public mutable fields. Lookups scan the lists linearly by id. The two refresh methods rebuild
 * questsNotDownloadedArr and citiesArr from questsArr and downloadQuestsArr, so they need calling
 * again after those source lists change.
 */
package si.quatelor.naturequest.model;

import android.content.Context;
import android.location.Location;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class UserData {
    public ArrayList<Museum> museumArr;
    public ArrayList<Quest> questsArr;
    public ArrayList<QuestDownload> downloadQuestsArr;
    public ArrayList<Quest> questsNotDownloadedArr;
    public ArrayList<String> citiesArr;
    public Location userLocation;
    public boolean flagKill;
    public int questIdForZoom;
    public int startingPointId;
    public boolean isMapZoom,isGameZoom;

    private static UserData instance = null;
    private Context context;
    /**
     * Creates the shared instance lazily. Only the context from the first call is kept, and later
     * arguments are ignored. The constructor is public, so new UserData(...) gives a separate
     * object that shares nothing with this one.
     */
    public static synchronized UserData getInstance(Context context){
        if (instance == null)
            instance = new UserData(context);
        return instance;
    }

    public UserData (Context context)
    {
        this.context = context;
        this.museumArr = new ArrayList();
        this.questsArr = new ArrayList();
        this.downloadQuestsArr = new ArrayList();
        this.questsNotDownloadedArr = new ArrayList();
        this.citiesArr = new ArrayList();
        this.userLocation = null;
        this.flagKill = false;
        this.questIdForZoom = -1;
        this.startingPointId = -1;
        this.isMapZoom = true;
        this.isGameZoom = false;
    }

    /**
     * Returns the first quest with a matching id, or null. getMuseum and getQuestDownload use the
     * same scan.
     */
    public Quest getQuest(int questId)
    {
        for(Quest q:questsArr)
        {
            if (q.getIdQuest() == questId)
            {
                return q;
            }
        }
        return null;
    }

    public Museum getMuseum(int museumId)
    {
        for(Museum m:museumArr)
        {
            if (m.getIdMuseum() == museumId)
            {
                return m;
            }
        }
        return null;
    }

    public QuestDownload getQuestDownload(int qdId)
    {
        for(QuestDownload qd:downloadQuestsArr)
        {
            if (qd.getIdQuestDownload() == qdId)
            {
                return qd;
            }
        }
        return null;
    }

    /**
     * Keeps the quests whose id matches no QuestDownload id, in questsArr order. Example: quests
     * 1, 2, 3 with a download for 2 give [1, 3]. The cost is quests times downloads.
     */
    public void refreshQuestsNotDownloadedArr()
    {
        questsNotDownloadedArr.clear();
        boolean flag = false;
        for(Quest qa:questsArr)
        {
            flag = false;
            for(QuestDownload qd:downloadQuestsArr)
            {
                if (qa.getIdQuest()==qd.getIdQuestDownload())
                {
                    flag = true;
                    break;
                }
            }
            if (!flag)
            {
                questsNotDownloadedArr.add(qa);
            }
        }
    }

    /**
     * Places are deduplicated through a HashSet, so each appears once, but the order of citiesArr
     * follows hash iteration rather than questsArr.
     */
    public void refreshCitiesArr()
    {
        citiesArr.clear();
        Set<String> cities = new HashSet<>();
        for(Quest q:questsArr)
        {
            cities.add(q.getPlace());
        }
        for(String str:cities)
        {
            citiesArr.add(str);
        }
    }
}
