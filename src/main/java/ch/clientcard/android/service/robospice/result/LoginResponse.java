package ch.clientcard.android.service.robospice.result;

import ch.clientcard.android.service.robospice.clientcard.UserData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of /Login and /Register: the token and the user's data set.
 */
public class LoginResponse extends BaseResult {

    @Expose
    @SerializedName("data")
    private UserData data;

    public UserData getData() {
        return data;
    }
}
