/*
 * Retrofit declaration of a GET to getCompId.php, parsed as CompIdResponse.
 */
package in.garbevio.schooltime;

import retrofit2.Call;
import retrofit2.http.GET;

public interface ApiService {

    @GET("getCompId.php")
    Call<CompIdResponse> getCompId();
}
