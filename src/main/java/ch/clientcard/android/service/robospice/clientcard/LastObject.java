package ch.clientcard.android.service.robospice.clientcard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A push payload: the id of the reward or news item it announces.
 */
public class LastObject {

    @Expose
    @SerializedName("id")
    private Integer id;

    public Integer getId() {
        return id;
    }
}
