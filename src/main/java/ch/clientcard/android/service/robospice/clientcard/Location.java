/*
 * Gson model of one company location from the server. getDBLocation copies it into a new database
 * entity tagged with the sync id it is given, leaving the company key to the caller.
 */
package ch.clientcard.android.service.robospice.clientcard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * JSON model of one company location.
 */
public class Location {

    @Expose
    @SerializedName("id")
    private Integer id;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("address")
    private String address;

    @Expose
    @SerializedName("phone")
    private String phone;

    @Expose
    @SerializedName("openingHours")
    private String openingHours;

    /**
     * Boxed Floats stay null when the JSON omits a coordinate, and Pin keeps that null as well.
     */
    @Expose
    @SerializedName("lat")
    private Float lat;

    @Expose
    @SerializedName("lon")
    private Float lon;

    /**
     * The company key is left for the caller, which knows the stored company's id.
     */
    public ch.clientcard.android.dao.db.models.Location getDBLocation(long syncId) {
        ch.clientcard.android.dao.db.models.Location location = new ch.clientcard.android.dao.db.models.Location();
        // The server id goes into MId; this method does not set the entity's own key.
        location.setMId(id);
        location.setName(name);
        location.setAddress(address);
        location.setPhone(phone);
        location.setOpeningHours(openingHours);
        location.setLat(lat);
        location.setLon(lon);
        // The sync id becomes the row's Version, the column that LocationDBService hands to its
        // base class.
        location.setVersion(syncId);
        return location;
    }
}
