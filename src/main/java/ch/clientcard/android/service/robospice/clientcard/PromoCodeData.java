package ch.clientcard.android.service.robospice.clientcard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The promo code handed out for a reward.
 */
public class PromoCodeData {

    @Expose
    @SerializedName("promoCode")
    private String promoCode;

    public String getPromoCode() {
        return promoCode;
    }
}
