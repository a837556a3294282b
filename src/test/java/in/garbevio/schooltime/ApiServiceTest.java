/*
 * Checks that ApiService, built by Retrofit with Gson against a MockWebServer, maps getCompId.php
 * replies onto CompIdResponse: a comp_id body fills only getCompId, and an error body fills only
 * getError.
 */
package in.garbevio.schooltime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiServiceTest {

    @Test
    public void getCompIdGivesCompIdOrError() throws Exception {
        MockWebServer server = new MockWebServer();
        // Replies are served in queue order, so the first execute gets the comp_id body and the
        // second gets the error body.
        server.enqueue(new MockResponse().setBody("{\"comp_id\":\"C9\"}"));
        server.enqueue(new MockResponse().setBody("{\"error\":\"Not logged in\"}"));
        server.start();
        try {
            ApiService api = new Retrofit.Builder()
                    .baseUrl(server.url("/schooltime/"))
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(ApiService.class);

            CompIdResponse found = api.getCompId().execute().body();
            assertEquals("C9", found.getCompId());
            assertNull(found.getError());
            // The path shows the endpoint resolving beneath the /schooltime/ base URL, which
            // Retrofit requires to end in a slash.
            assertEquals("/schooltime/getCompId.php", server.takeRequest().getPath());

            CompIdResponse refused = api.getCompId().execute().body();
            assertNull(refused.getCompId());
            assertEquals("Not logged in", refused.getError());
        } finally {
            server.shutdown();
        }
    }
}
