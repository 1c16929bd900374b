/*
 * Records gameplay tracking events for a user and posts them to a tracking endpoint. The
 * constructor saves the user ID in private preferences. Each LogEvent_Tracking call reads that ID
 * back on a background thread, joins the event fields into one pipe-separated string, signs it
 * with a hash keyed by MD5Key, and posts both as a form. The ID is read when the task runs, so
 * constructing another EventClass with a different ID changes the ID sent by events still pending.
 * Failures are only logged and never reach the caller.
 */
package tw.brareto.com.cayennearklogin;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class EventClass {
    private static final String MD5Key = "MD5_KEY_PLACEHOLDER";

    private static final String TAG = "Event";
    /**
     * Preference key under which the constructor stores the user ID and SendEvent reads it back.
     */
    public static final String Event_USERID = "EventID";

    private Context context;

    // stores the user id used for event tracking
    public EventClass(Context con, String UserID) {
        context = con;
        // commit() finishes the write before returning, so any event sent afterwards sees this ID.
        getEventPreferences(context)
                .edit()
                .putString(Event_USERID, UserID)
                .commit();

        Log.i(TAG, "put String:"+UserID);
    }


    /**
     *
     * @param Gameindex game index
     * @param ActionType action type
     * @param Lv level
     * @param ShopID shop id
     */
    public void LogEvent_Tracking( String Gameindex,String ActionType,String Lv,String ShopID){
        // The platform tag is fixed and becomes the last field of the tracking string.
        String BuildOS="Android";
        SendEvent(Gameindex, ActionType, Lv, ShopID,BuildOS);
    }


    private void SendEvent(String _Gameindex, final String _ActionType, String _Lv, String _ShopID, String _BuildOS) {

        // Sends the tracking data in the background
        new AsyncTask<String, Void, String>() {
            @Override
            protected String doInBackground(String... params) {
                String msg = "";
                try {
                    msg = "SendEvent ID="+_ActionType;
                    String UserID = getEventPreferences(context).getString(Event_USERID, "");
                    Log.i(TAG, "GET USERID:"+UserID);
                    // For example, Gameindex "3", ActionType "buy", user "u1", Lv "5" and ShopID
                    // "7" give "3|buy|u1|5|7|Android". Null fields become "null", and pipes inside
                    // a field are not escaped.
                    String Trackingdata=_Gameindex+"|"+_ActionType+"|"+UserID+"|"+_Lv+"|"+_ShopID+"|"+_BuildOS;
                    // sendToDB catches its own exceptions, so an HTTP failure still leaves msg as
                    // the success text. Only errors reading preferences reach the catch below.
                    sendToDB(Trackingdata);

                }catch (Exception e){
                    msg = "Error :"+e.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                // Runs on the UI thread and only logs the text returned by doInBackground.
                Log.i(TAG, "Get regId from GCM, "+msg);
            }
        }.execute(null, null, null);

    }


    private void sendToDB(String Trackingdata){
        try {
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("Track", Trackingdata));
            String Key = Authenticator.getMD5EncryptedString(Trackingdata+MD5Key); // signature of the tracking data
            nameValuePairs.add(new BasicNameValuePair("Key",Key));

            // The tracking.url system property overrides the endpoint; otherwise the default shown
            // is used.
            HttpPost httppost = new HttpPost(System.getProperty("tracking.url", "https://tracking.example/Mobile/TrackData.aspx"));

            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
            DefaultHttpClient httpclient = new  DefaultHttpClient();
            HttpResponse httpresponse = httpclient.execute(httppost);

            // The status is read before the connection manager is shut down, and the response body
            // is never read.
            int status = httpresponse.getStatusLine().getStatusCode();
            httpclient.getConnectionManager().shutdown();
            // Only status 200 counts as success, so other 2xx codes log SEND_Fail.
            if (status == HttpStatus.SC_OK){
                Log.i(TAG, "SEND_OK");
            }
            else{
                Log.i(TAG, "SEND_Fail");
            }
        }catch(Exception e){
            // Network and encoding errors are logged and swallowed.
            Log.e(TAG, e.toString());
        }

    }


    private SharedPreferences getEventPreferences(Context context) {
        // The file is named after TAG, so every EventClass in the app shares the same stored user
        // ID.
        return context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
    }
}
