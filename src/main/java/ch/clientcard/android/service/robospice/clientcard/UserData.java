package ch.clientcard.android.service.robospice.clientcard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The logged-in user's data set: the company's data with the user, the token and the id of the
 * reward the user gets for joining.
 */
public class UserData extends PreviewData {

    @Expose
    @SerializedName("user")
    private User user;

    @Expose
    @SerializedName("token")
    private String token;

    @Expose
    @SerializedName("welcomeReward")
    private Integer welcomeReward;

    public User getUser() {
        return user;
    }

    public String getToken() {
        return token;
    }

    public Integer getWelcomeReward() {
        return welcomeReward;
    }
}
