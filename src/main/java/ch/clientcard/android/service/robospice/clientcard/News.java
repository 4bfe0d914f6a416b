/*
 * Gson model of one news item. getDBNews builds the database entity tagged with a sync id, while
 * the location list is read separately through getLocations.
 */
package ch.clientcard.android.service.robospice.clientcard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON model of a news item; getDBNews turns it into the database entity.
 */
public class News {

    @Expose
    @SerializedName("id")
    private Integer id;

    @Expose
    @SerializedName("title")
    private String title;

    @Expose
    @SerializedName("text")
    private String text;

    @Expose
    @SerializedName("imageUrl")
    private String imageUrl;

    @Expose
    @SerializedName("isSeen")
    private Boolean isSeen;

    /**
     * The list stays empty when the JSON lacks the field, but an explicit JSON null replaces it
     * with null.
     */
    @Expose
    @SerializedName("locations")
    private List<LocationMap> locations = new ArrayList<>();

    public List<LocationMap> getLocations() {
        return locations;
    }

    /**
     * The locations are stored apart, through JoinNewsLocation.
     */
    public ch.clientcard.android.dao.db.models.News getDBNews(long syncId) {
        // The first argument, null, is the entity's own key, which is left unset here; the server
        // id goes in second and syncId goes in last as the Version.
        return new ch.clientcard.android.dao.db.models.News(null, id, title, text, imageUrl, isSeen, syncId);
    }
}
