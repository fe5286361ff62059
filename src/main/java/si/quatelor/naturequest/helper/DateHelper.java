package si.quatelor.naturequest.helper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Timestamps of badge/card wins and step counts. The sync string (exchanged with the server) is
 * UTC with milliseconds, so timestampSyncData and getTimestampSyncToEpoch are exact inverses and
 * a win that came back from the server is recognised by its string. The display forms use the
 * device's time zone.
 */
public class DateHelper {

    private static final String FORMAT_SYNC = "yyyy-MM-dd HH:mm:ss.SSS";

    // A new SimpleDateFormat each time, as it is not thread-safe and the tasks run in background.
    private static SimpleDateFormat syncFormat() {
        SimpleDateFormat format = new SimpleDateFormat(FORMAT_SYNC, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /**
     * Epoch milliseconds to the sync string, e.g. 0 gives "1970-01-01 00:00:00.000".
     */
    public static String timestampSyncData(long epochMs) {
        return syncFormat().format(new Date(epochMs));
    }

    /**
     * The sync string back to epoch milliseconds; 0 for a string in another form.
     */
    public static long getTimestampSyncToEpoch(String timestamp) {
        try {
            return syncFormat().parse(timestamp).getTime();
        } catch (Exception e) {
            Common.exception(e);
        }
        return 0;
    }

    /**
     * A sync string as the badge history shows it, e.g. "01.05.2024 12:30"; a string in another
     * form is shown as it is.
     */
    public static String getTimestampSyncToBadgeCard(String timestamp) {
        try {
            Date date = syncFormat().parse(timestamp);
            return new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US).format(date);
        } catch (Exception e) {
            Common.exception(e);
        }
        return timestamp;
    }

    /**
     * Epoch milliseconds as a card win shows it, e.g. "01.05.2024".
     */
    public static String dateCard(long epochMs) {
        return new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(new Date(epochMs));
    }
}
