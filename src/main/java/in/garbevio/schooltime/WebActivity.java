/*
 * Shows a document page in a WebView, with print and download buttons. On creation it reads the
 * URL and ids from the launching Intent and loads the URL at once. If the WebView's cookie store
 * already holds a PHPSESSID for the portal, it also starts fetchSessionData in the background.
 * That call's success callback reloads the page with comp_id appended. The pdfUrl field is the
 * shared state: the callback rewrites it, and the download handler reads it at click time to pick
 * a download action.
 */
package in.garbevio.schooltime;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class WebActivity extends AppCompatActivity {

    String comp_id = null;
    /**
     * Read by onCreate, rewritten by the comp_id success callback, and read again by the download
     * click handler at the moment of each click.
     */
    String pdfUrl = null;

    // The portal's address, read when used so that a run or test may set it first.
    static String portalUrl() {
        // The schooltime.url system property wins, and the default is used only when it is unset.
        // Callers append paths such as "getCompId.php" directly, so the value needs its trailing
        // slash.
        return System.getProperty("schooltime.url", "https://portal.example/schooltime/");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before the findViewById calls below, or they find no views.
        setContentView(R.layout.activity_web);

        Intent intent = getIntent();

        // An extra that the launching Intent did not set is returned as null.
        pdfUrl = intent.getStringExtra("pdf_url");
        String task_id = intent.getStringExtra("task_id");
        // The download click handler captures this local value, which is never updated from the
        // comp_id callback.
        String comp_id = intent.getStringExtra("comp_id");
        String userType = intent.getStringExtra("userType");
        String member_id = intent.getStringExtra("member_id");

        // Debug log to check all variables
        Log.d("WebActivity", "PDF URL: " + pdfUrl);
        Log.d("WebActivity", "task_id: " + task_id);
        Log.d("WebActivity", "comp_id: " + comp_id);

        WebView webView = findViewById(R.id.web);
        // A plain WebViewClient keeps clicked links inside this WebView instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setJavaScriptEnabled(true);

            // The lookup runs before this WebView has loaded anything. So it finds a cookie only
            // if CookieManager's app-wide store already holds one for that URL.
            String sessionId = getSessionIdFromWebView(portalUrl() + "school-index");
            if (sessionId != null) {
                Log.d("WebActivity", "sessionId found");
                // fetchSessionData returns at once, and one of these methods runs later on the UI
                // thread.
                fetchSessionData(sessionId, new SessionDataCallback() {
                    @Override
                    public void onSuccess(String comp_id) {
                        Log.d("WebActivity", "Got comp_id: " + comp_id);
                        // This runs on the UI thread only after the request finishes, when loadUrl
                        // below has already shown pdfUrl without comp_id, so the page is loaded
                        // again with it. Appending with "&" assumes pdfUrl already has a query string.
                        pdfUrl = pdfUrl +"&comp_id=" + Uri.encode(comp_id);
                        Log.d("WebActivity", "finalPdfUrl : "+pdfUrl );
                        webView.loadUrl(pdfUrl);
                    }

                    @Override
                    public void onError(String errorMessage) {
                        // On error the page stays on the pdfUrl that was loaded without comp_id.
                        Log.e("WebActivity", "Error fetching comp_id: " + errorMessage);
                    }
                });

            } else {
                // With no session cookie, no comp_id request is sent, and only the unchanged
                // pdfUrl is shown.
                Log.e("SessionData", "Session ID not found!");
            }

        // This runs right after the request is queued, so the first load never carries the fetched
        // comp_id.
        webView.loadUrl(pdfUrl);

        findViewById(R.id.btnPrint).setOnClickListener(v -> {
            PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);
            if (printManager != null) {
                // The adapter renders whatever the WebView currently shows, so a print started
                // before the comp_id reload prints the first page.
                PrintDocumentAdapter printAdapter = webView.createPrintDocumentAdapter("Document");
                PrintAttributes.Builder builder = new PrintAttributes.Builder();
                // The default attributes leave paper size and other options to the system print
                // dialog. If PrintManager is null, the click does nothing.
                printManager.print("Document", printAdapter, builder.build());
            }
        });

        ImageButton btnDownload = findViewById(R.id.btnDownload);
        btnDownload.setOnClickListener(v -> {
            String finalPdfUrl;

            // The checks run in order, and the first match wins. For example, a URL containing
            // both "view-task" and "result" gives action=task. The three branches differ only in
            // the action value.
            if (pdfUrl.contains("view-task")) {
                finalPdfUrl = portalUrl() + "download?action=task" +
                        "&task_id=" + Uri.encode(task_id) +
                        "&comp_id=" + Uri.encode(comp_id) +
                        "&member_id=" + Uri.encode(member_id) +
                        "&userType=" + Uri.encode(userType);
            } else if (pdfUrl.contains("view-notice")) {
                finalPdfUrl = portalUrl() + "download?action=notice" +
                        "&task_id=" + Uri.encode(task_id) +
                        "&comp_id=" + Uri.encode(comp_id) +
                        "&member_id=" + Uri.encode(member_id) +
                        "&userType=" + Uri.encode(userType);
            } else if (pdfUrl.contains("result")) {
                finalPdfUrl = portalUrl() + "download?action=result" +
                        "&task_id=" + Uri.encode(task_id) +
                        "&comp_id=" + Uri.encode(comp_id) +
                        "&member_id=" + Uri.encode(member_id) +
                        "&userType=" + Uri.encode(userType);
            } else {
                // Hide button if none of the conditions match
                btnDownload.setVisibility(View.GONE);
                // Nothing in this class makes the button visible again, so after a non-matching
                // click it stays hidden for this activity.
                return; // Exit the click handler early
            }

            // Let the browser handle the download
            Log.d("WebActivity", "finalPdfUrl : "+finalPdfUrl );
            // ACTION_VIEW hands the URL to whichever installed app handles it, and the download
            // happens in that app.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalPdfUrl));
            startActivity(browserIntent);
        });

    }

    /**
     * Queues a DownloadManager job that saves the URL's content as document.pdf in the public
     * Downloads directory. A notification shows while it runs and after it completes.
     */
    private void downloadPdf(String url) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle("Downloading Document");
        request.setDescription("Your file is downloading...");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "document.pdf");

        DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        // getSystemService may return null, and then only the failure toast is shown.
        if (downloadManager != null) {
            downloadManager.enqueue(request);
            Toast.makeText(this, "Download started...", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Failed to start download", Toast.LENGTH_SHORT).show();
        }
    }

    public void openPdfInGoogleDocs(Context context) {
        // Looks for print.pdf in this app's own external Downloads directory, not the public one
        // that downloadPdf writes to.
        String filePath = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/print.pdf";
        File file = new File(filePath);
        if (file.exists()) {
            Uri uri = Uri.fromFile(file);
            String url = "https://docs.google.com/gview?embedded=true&url=" + uri.toString();

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // NO_HISTORY keeps the launched activity out of the back stack once the user leaves
            // it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "PDF file not found. Please download it first.", Toast.LENGTH_SHORT).show();
        }
    }

    // Helper method to get sessionId from WebView's cookies
    String getSessionIdFromWebView(String url) {
        CookieManager cookieManager = CookieManager.getInstance();
        String cookies = cookieManager.getCookie(url);
        if (cookies != null) {
            for (String cookie : cookies.split(";")) {
                if (cookie.trim().startsWith("PHPSESSID=")) {
                    return cookie.trim().substring("PHPSESSID=".length());
                }
            }
        }
        return null;
    }

    public void fetchSessionData(String sessionId, SessionDataCallback callback) {
        OkHttpClient client = new OkHttpClient();
        String url = portalUrl() + "getCompId.php";
        // OkHttp keeps no cookies by default and does not share the WebView's store, so the
        // session cookie is added here by hand.
        Request request = new Request.Builder()
                .url(url)
                .addHeader("Cookie", "PHPSESSID=" + sessionId) // Send cookie to server
                .build();

        // enqueue runs the call on an OkHttp worker thread. Every callback path below hops back
        // with runOnUiThread so callers may touch views.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                runOnUiThread(() -> callback.onError("Network error: " + e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()) {
                    // The body is read here on the worker thread, because string() does I/O and
                    // consumes the body. Only the resulting text is passed to the UI thread.
                    String jsonResponse = response.body().string();
                    runOnUiThread(() -> {
                        try {
                            JSONObject jsonObject = new JSONObject(jsonResponse);
                            // A success reply must hold member_id, userType and comp_id. The first
                            // two values are discarded, but getString throws if either key is
                            // missing, and that sends the reply to onError.
                            if ("success".equals(jsonObject.getString("status"))) {
                                jsonObject.getString("member_id");
                                jsonObject.getString("userType");
                                String comp_id = jsonObject.getString("comp_id");
                                callback.onSuccess(comp_id);

                            } else {
                                // If the reply also lacks "message", getString throws, and the
                                // catch below reports a parsing error instead.
                                callback.onError(jsonObject.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onError("JSON parsing error: " + e.getMessage());
                        }
                    });
                } else {
                    // For a non-2xx status, the error callback reports the HTTP status message.
                    response.close();
                    runOnUiThread(() -> callback.onError("HTTP error: " + response.message()));
                }
            }
        });
    }

    // Callback interface
    public interface SessionDataCallback {
        /**
         * fetchSessionData invokes these through runOnUiThread, so implementations run on the main
         * thread.
         */
        void onSuccess(String compId);
        void onError(String errorMessage);
    }

}
