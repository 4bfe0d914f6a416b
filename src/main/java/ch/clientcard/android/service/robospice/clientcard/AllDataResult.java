package ch.clientcard.android.service.robospice.clientcard;

import ch.clientcard.android.service.robospice.result.BaseResult;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of /All: the token's user with the company's current data set.
 */
public class AllDataResult extends BaseResult {

    @Expose
    @SerializedName("data")
    private UserData data;

    public UserData getData() {
        return data;
    }
}
