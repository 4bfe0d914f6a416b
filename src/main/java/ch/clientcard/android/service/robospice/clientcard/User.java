/*
 * Gson model of the logged-in user. getDBUser copies it into a database entity whose Version is
 * the sync id it is given.
 */
package ch.clientcard.android.service.robospice.clientcard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * JSON model of the logged-in user; getDBUser turns it into the database entity.
 */
public class User {

    @Expose
    @SerializedName("id")
    private Integer id;

    @Expose
    @SerializedName("firstName")
    private String firstName;

    @Expose
    @SerializedName("lastName")
    private String lastName;

    @Expose
    @SerializedName("email")
    private String email;

    /**
     * Defaults of 0 and false hold when the JSON omits these fields; an explicit JSON null would
     * still replace them.
     */
    @Expose
    @SerializedName("points")
    private Integer points = 0;

    @Expose
    @SerializedName("phoneVerified")
    private Boolean phoneVerified = false;

    public ch.clientcard.android.dao.db.models.User getDBUser(long syncId) {
        // The first argument, null, is the entity's own key, left unset here; the server id goes
        // in second.
        return new ch.clientcard.android.dao.db.models.User(null, id, firstName, lastName, email, points, phoneVerified, syncId);
    }
}
