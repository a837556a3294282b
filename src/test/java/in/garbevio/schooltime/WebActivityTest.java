/*
 * Drives WebActivity under Robolectric through page display, printing, download links, the hosted
 * PDF viewer and the session comp_id lookup. Each test launches the activity with the same fixed
 * extras and a chosen page URL. Tests that reach the network point the app at a MockWebServer
 * through the schooltime.url property and pump the main looper with awaitMain until OkHttp's
 * callbacks have run. tearDown shuts the server and clears the property, so one test's portal does
 * not leak into the next.
 */
package in.garbevio.schooltime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebActivityTest.RecordingPrintManager.class)
public class WebActivityTest {

    private static final String TASK_PAGE = "https://portal.example/view-task?id=7";

    /** Robolectric has no print service; this records the job that the app hands to PrintManager. */
    @Implements(PrintManager.class)
    public static class RecordingPrintManager {
        /**
         * Static because Robolectric, not the test, creates the shadow instance, so tests reset it
         * before use.
         */
        static String lastJobName;

        @Implementation
        protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter,
                PrintAttributes attributes) {
            lastJobName = printJobName;
            return null;
        }
    }

    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        // Clearing it keeps this server's address, dead after shutdown, from reaching later tests.
        System.clearProperty("schooltime.url");
    }

    private static WebActivity launch(String pdfUrl) {
        // The comp_id and member_id contain a space and an ampersand, so the download test can
        // check that they are percent-encoded in the link.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("pdf_url", pdfUrl)
                .putExtra("task_id", "7")
                .putExtra("comp_id", "c 1")
                .putExtra("userType", "student")
                .putExtra("member_id", "m&2");
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    /** Lets the main looper run the replies that OkHttp posts back, until done or 5 seconds pass. */
    private static void awaitMain(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition never held within the 100 rounds of 50 ms.
        assertTrue(done.getAsBoolean());
    }

    private void usePortalAt() throws Exception {
        server.start();
        // Set before any cookie or launch so that WebActivity.portalUrl() already points at the
        // mock server.
        System.setProperty("schooltime.url", server.url("/schooltime/").toString());
    }

    @Test
    public void showsTheDocument() {
        WebView web = launch(TASK_PAGE).findViewById(R.id.web);
        assertEquals(TASK_PAGE, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void printHandsTheDocumentToPrintManager() {
        RecordingPrintManager.lastJobName = null;
        launch(TASK_PAGE).findViewById(R.id.btnPrint).performClick();
        assertEquals("Document", RecordingPrintManager.lastJobName);
    }

    @Test
    public void downloadOpensThePageTypesLinkOrHidesTheButton() {
        String[][] pages = {
                {TASK_PAGE, "task"},
                {"https://portal.example/view-notice?id=7", "notice"},
                {"https://portal.example/result?id=7", "result"}};
        for (String[] page : pages) {
            WebActivity activity = launch(page[0]);
            activity.findViewById(R.id.btnDownload).performClick();
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            // For each page kind the link names the action, keeps task_id 7 and encodes the
            // extras; for example, "c 1" becomes c%201 and "m&2" becomes m%262.
            assertEquals("https://portal.example/schooltime/download?action=" + page[1]
                    + "&task_id=7&comp_id=c%201&member_id=m%262&userType=student", opened.getDataString());
        }
        // A page matching none of the three kinds hides the button, and clicking it starts
        // nothing.
        WebActivity other = launch("https://portal.example/timetable");
        View button = other.findViewById(R.id.btnDownload);
        button.performClick();
        assertEquals(View.GONE, button.getVisibility());
        assertNull(shadowOf(other).getNextStartedActivity());
    }

    @Test
    public void openPdfInGoogleDocsOpensTheViewerOnlyWhenTheFileIsThere() throws Exception {
        WebActivity activity = launch(TASK_PAGE);
        activity.openPdfInGoogleDocs(activity);
        // With no print.pdf in the app's external Downloads folder, only a toast appears.
        assertEquals("PDF file not found. Please download it first.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // An empty file at that path is enough to get the viewer intent, whose URL embeds the
        // file's Uri.
        File pdf = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "print.pdf");
        pdf.getParentFile().mkdirs();
        assertTrue(pdf.createNewFile());
        activity.openPdfInGoogleDocs(activity);
        assertEquals("https://docs.google.com/gview?embedded=true&url=" + Uri.fromFile(pdf),
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void sessionCookieFetchesCompIdAndAppendsItToPdfUrl() throws Exception {
        server.enqueue(new MockResponse().setBody(
                "{\"status\":\"success\",\"comp_id\":\"C 9\",\"member_id\":\"m\",\"userType\":\"s\"}"));
        usePortalAt();
        // Placed where the app reads PHPSESSID at launch, so starting the activity triggers the
        // lookup.
        CookieManager.getInstance().setCookie(WebActivity.portalUrl() + "school-index", "PHPSESSID=abc");

        WebActivity activity = launch(TASK_PAGE);
        RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/schooltime/getCompId.php", request.getPath());
        // The session id read from the cookie is sent back as the request's Cookie header.
        assertEquals("PHPSESSID=abc", request.getHeader("Cookie"));
        // comp_id "C 9" is appended encoded, giving TASK_PAGE + "&comp_id=C%209".
        awaitMain(() -> activity.pdfUrl.equals(TASK_PAGE + "&comp_id=C%209"));
    }

    private static String lookUp(WebActivity activity) throws InterruptedException {
        // A one-element array lets the anonymous callback store the outcome that awaitMain polls.
        String[] result = new String[1];
        activity.fetchSessionData("abc", new WebActivity.SessionDataCallback() {
            @Override
            public void onSuccess(String compId) {
                result[0] = "comp_id " + compId;
            }

            @Override
            public void onError(String errorMessage) {
                result[0] = errorMessage;
            }
        });
        awaitMain(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void sessionLookupFailuresReachOnErrorAndLeavePdfUrl() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"status\":\"error\",\"message\":\"Session expired\"}"));
        server.enqueue(new MockResponse().setBody("{\"status\":\"success\",\"comp_id\":\"C\",\"userType\":\"s\"}"));
        server.enqueue(new MockResponse().setResponseCode(500));
        usePortalAt();

        WebActivity activity = launch(TASK_PAGE);
        // No portal cookie is set here, so launch makes no request and pdfUrl stays as given.
        assertEquals(0, server.getRequestCount());
        assertEquals(TASK_PAGE, activity.pdfUrl);

        // The three queued replies are used in order: an error status passes on its message, a
        // success lacking member_id yields a JSON parsing error, and a 500 gives the HTTP status
        // text.
        assertEquals("Session expired", lookUp(activity));
        assertTrue(lookUp(activity).startsWith("JSON parsing error: "));
        assertEquals("HTTP error: Server Error", lookUp(activity));

        CookieManager.getInstance().setCookie("https://portal.example/", "a=1");
        CookieManager.getInstance().setCookie("https://portal.example/", "PHPSESSID=abc");
        // With several cookies on the URL, only the PHPSESSID value is returned.
        assertEquals("abc", activity.getSessionIdFromWebView("https://portal.example/"));
    }
}
