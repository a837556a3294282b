/*
 * Gson fills these fields from the JSON keys comp_id and error, and nothing else sets them.
 */
package in.garbevio.schooltime;

import com.google.gson.annotations.SerializedName;

public class CompIdResponse {
    @SerializedName("comp_id")
    private String compId;

    @SerializedName("error")
    private String error;

    public String getCompId() { return compId; }

    public String getError() {
        return error;
    }
}
