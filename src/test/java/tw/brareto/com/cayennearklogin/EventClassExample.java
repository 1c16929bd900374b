/*
 * Sends two tracking events through EventClass under Robolectric, with log output echoed to
 * standard output so the resulting messages can be read by hand.
 */
package tw.brareto.com.cayennearklogin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class EventClassExample {
    @Test
    public void trackTwoEvents() {
        ShadowLog.stream = System.out;
        // Runs AsyncTask work on the calling thread, so each event's request and log line finish
        // before the next call and before the test ends.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        EventClass events = new EventClass(RuntimeEnvironment.getApplication(), "player42");
        events.LogEvent_Tracking("1", "Login", "1", "");
        events.LogEvent_Tracking("3", "Buy", "7", "S02");
    }
}
