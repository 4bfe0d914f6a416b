/*
 * Gson model of one reward. getDBReward copies every field into the database entity tagged with a
 * sync id, and its locations are read separately through getLocations.
 */
package ch.clientcard.android.service.robospice.clientcard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON model of a reward; getDBReward turns it into the database entity.
 */
public class Reward {

    @Expose
    @SerializedName("id")
    private Integer id;

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("imageUrl")
    private String imageUrl;

    /**
     * Boxed, so it is null when the server sends no ratio. AsyncImageLoader.loadTransformImage
     * takes it, but leaves the sizing to its caller.
     */
    @Expose
    @SerializedName("aspectRatio")
    private Float aspectRatio;

    /**
     * Defaults of "" and 0 stay in place when the JSON omits these fields, so the entity gets them
     * instead of null; an explicit JSON null still overrides them.
     */
    @Expose
    @SerializedName("offerValue")
    private String offerValue = "";

    @Expose
    @SerializedName("currency")
    private String currency = "";

    @Expose
    @SerializedName("requiredPoints")
    private Integer requiredPoints = 0;

    @Expose
    @SerializedName("discountLabel")
    private String discountLabel;

    @Expose
    @SerializedName("isSeen")
    private Boolean isSeen;

    @Expose
    @SerializedName("validUntil")
    private String validUntil;

    @Expose
    @SerializedName("validFor")
    private String validFor;

    @Expose
    @SerializedName("notes")
    private String notes;

    /**
     * Stays empty when omitted; each entry becomes a LocationMap row through getDBLocationMap.
     */
    @Expose
    @SerializedName("locations")
    private List<LocationMap> locations = new ArrayList<>();

    public List<LocationMap> getLocations() {
        return locations;
    }

    /**
     * The locations are stored apart, through JoinRewardLocation.
     */
    public ch.clientcard.android.dao.db.models.Reward getDBReward(long syncId) {
        // The first argument, null, is the entity's own key, left unset here. Arguments follow the
        // entity constructor's order, so a field added here must go in the same place there.
        return new ch.clientcard.android.dao.db.models.Reward(null, id, title, imageUrl, aspectRatio, offerValue,
                currency, requiredPoints, discountLabel, isSeen, validUntil, validFor, notes, syncId);
    }
}
