/*
 * Launches WebActivity with extras and an optional session cookie taken from JVM system
 * properties, then prints what it loaded and presses its download and print buttons. When a
 * session is given, the main looper is pumped until the app logs the outcome of its comp_id
 * lookup, for about five seconds at most.
 */
package in.garbevio.schooltime;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts WebActivity as Android would, with Robolectric playing Android's part (see the README):
 * mvn test -Dtest=Start -Dpdf_url=... -Dtask_id=... -Dcomp_id=... -DuserType=... -Dmember_id=...
 * [-Dsession=PHPSESSID] [-Dschooltime.url=...]
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws InterruptedException {
        // Set before launch so that every app log line, including the lookup outcome, is echoed to
        // stdout.
        ShadowLog.stream = System.out;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class);
        for (String extra : new String[] {"pdf_url", "task_id", "comp_id", "userType", "member_id"}) {
            // Absent properties are skipped, so the activity sees only the extras actually given.
            if (System.getProperty(extra) != null) {
                intent.putExtra(extra, System.getProperty(extra));
            }
        }
        String session = System.getProperty("session");
        if (session != null) {
            // As the portal's login page would have left it.
            CookieManager.getInstance().setCookie(WebActivity.portalUrl() + "school-index", "PHPSESSID=" + session);
        }
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        // Up to 100 rounds of 50 ms: sleeping lets the network reply arrive, and idling runs the
        // callback posted to the main thread. Without a session the loop is skipped.
        for (int i = 0; session != null && i < 100 && !sessionLookupHandled(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        System.out.println("Loaded: " + shadowOf((WebView) activity.findViewById(R.id.web)).getLastLoadedUrl());
        System.out.println("pdfUrl: " + activity.pdfUrl);
        View download = activity.findViewById(R.id.btnDownload);
        download.performClick();
        // Null when the click started nothing, in which case the button's visibility is reported
        // instead.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        System.out.println(opened != null ? "Download opened: " + opened.getDataString()
                : "Download button hidden: " + (download.getVisibility() == View.GONE));
        activity.findViewById(R.id.btnPrint).performClick();
    }

    // The app logs the outcome of its comp_id lookup once the reply has been handled.
    private static boolean sessionLookupHandled() {
        return ShadowLog.getLogsForTag("WebActivity").stream().anyMatch(log ->
                log.msg.startsWith("Got comp_id") || log.msg.startsWith("Error fetching comp_id"));
    }
}
