/*
 * Checks EventClass against a throwaway local HTTP server. The constructor must save the user id
 * in the "Event" preferences under "EventID". A tracking call must post a form body to the URL in
 * the tracking.url system property. The last log line under tag "Event" reports whether the server
 * accepted it.
 */
package tw.brareto.com.cayennearklogin;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class EventClassTest {
    /**
     * Gathers every request body the local server receives; JUnit creates a new test instance per
     * test method, so each test starts with it empty.
     */
    private final StringBuffer body = new StringBuffer();

    @Test
    public void keepsUserId() {
        Context context = RuntimeEnvironment.getApplication();
        new EventClass(context, "player42");
        assertEquals("player42", context.getSharedPreferences("Event", Context.MODE_PRIVATE).getString("EventID", null));
    }

    @Test
    public void postsSignedTrack() throws Exception {
        assertEquals("SEND_OK", track(200));
        // Track holds the fields in the order type, event, user id, count, item, then "Android",
        // joined by a URL-encoded "|" (%7C); Key must match this exact hex string.
        assertEquals("Track=3%7CBuy%7Cplayer42%7C7%7CS02%7CAndroid&Key=0aea686db3602f39726b969d94820469", body.toString());
    }

    @Test
    public void logsFailWhenRefused() throws Exception {
        assertEquals("SEND_Fail", track(403));
    }

    private String track(int status) throws Exception {
        // Port 0 lets the system pick a free port, which is read back when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            body.append(new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
            // A length of -1 sends the status with no response body.
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        try {
            System.setProperty("tracking.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/Mobile/TrackData.aspx");
            // Runs the request inline, so it completes while the server is still up and before the
            // log is read.
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
            new EventClass(RuntimeEnvironment.getApplication(), "player42").LogEvent_Tracking("3", "Buy", "7", "S02");
        } finally {
            server.stop(0);
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Event");
        // Takes the newest "Event" entry as the outcome of this request; an empty log list makes
        // get throw.
        return logs.get(logs.size() - 1).msg;
    }
}
