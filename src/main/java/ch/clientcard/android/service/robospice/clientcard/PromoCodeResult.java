/*
 * Response to the promo code request: the common BaseResult fields plus the PromoCodeData parsed
 * from the JSON "data" key, which stays null when that key is absent.
 */
package ch.clientcard.android.service.robospice.clientcard;

import ch.clientcard.android.service.robospice.result.BaseResult;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class PromoCodeResult extends BaseResult {

    @Expose
    @SerializedName("data")
    private PromoCodeData data;

    public PromoCodeData getData() {
        return data;
    }

    public void setData(PromoCodeData data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return (ToStringBuilder.reflectionToString(this));
    }
}
