/*
 * Request body for getPromoCode, carrying a token and a reward id; both are sent under their Java
 * field names.
 */
package ch.clientcard.android.service.robospice.data;

import com.google.gson.annotations.Expose;

public class PromoCodeToken {

    @Expose
    private String token;

    @Expose
    private int rewardId;

    public PromoCodeToken(String token, int rewardId) {
        this.token = token;
        this.rewardId = rewardId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public void setRewardId(int rewardId) {
        this.rewardId = rewardId;
    }

    public int getRewardId() {
        return rewardId;
    }
}
