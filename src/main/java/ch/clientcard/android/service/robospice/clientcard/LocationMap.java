package ch.clientcard.android.service.robospice.clientcard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * JSON model of a location a reward or news item is valid at: the location's id and name.
 */
public class LocationMap {

    @Expose
    @SerializedName("id")
    private Long id;

    @Expose
    @SerializedName("name")
    private String name;

    /**
     * The server's location id becomes the entity id, so the join rows can refer to it before
     * saving.
     */
    public ch.clientcard.android.dao.db.models.LocationMap getDBLocationMap(long syncId) {
        return new ch.clientcard.android.dao.db.models.LocationMap(id, name, syncId);
    }
}
