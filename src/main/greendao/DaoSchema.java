/*
 * Describes the app's SQLite tables as greenDAO entities and hands them to DaoGenerator, which
 * writes the Java classes for them. main builds the schema top-down: Company with its Locations,
 * the standalone LocationMap, Reward, News and User, then two join entities that link Reward and
 * News to LocationMap through addJoin. Each addToMany comes after both of its entities have been
 * added, since a relation refers to both.
 */
import org.greenrobot.greendao.generator.DaoGenerator;
import org.greenrobot.greendao.generator.Entity;
import org.greenrobot.greendao.generator.Property;
import org.greenrobot.greendao.generator.Schema;

/**
 * greenDAO schema of the app's database: run at build time (generate-sources) to write the entities,
 * DAOs, DaoMaster and DaoSession into the folder given as the only argument.
 */
public class DaoSchema {

    public static void main(String[] args) throws Exception {
        // The 1 is the schema version greenDAO writes into the generated DaoMaster; the entity
        // classes go to this package and the DAOs to the one set next.
        Schema schema = new Schema(1, "ch.clientcard.android.dao.db.models");
        schema.setDefaultJavaPackageDao("ch.clientcard.android.dao.db");

        Entity company = schema.addEntity("Company");
        // Autoincrement keeps SQLite from reusing the id of a deleted row.
        company.addIdProperty().autoincrement();
        company.addStringProperty("name");
        company.addStringProperty("logo");
        company.addStringProperty("image1");
        company.addStringProperty("image2");
        company.addStringProperty("image3");
        company.addStringProperty("bookingLink");
        company.addStringProperty("webShop");
        company.addStringProperty("promoCodes");
        company.addStringProperty("mecMobileUrl");
        company.addStringProperty("appStore");
        company.addStringProperty("googlePlay");
        company.addStringProperty("partnerUrl");
        company.addBooleanProperty("booking");
        company.addLongProperty("version");

        Entity location = schema.addEntity("Location");
        location.addIdProperty().autoincrement();
        // mId holds the record's id from the server, apart from the local row id; PlaceAdapter
        // passes it on row taps.
        location.addIntProperty("mId");
        location.addStringProperty("name");
        location.addStringProperty("address");
        location.addStringProperty("phone");
        location.addStringProperty("openingHours");
        location.addFloatProperty("lat");
        location.addFloatProperty("lon");
        // Foreign key column holding the owning Company's row id, kept as a Property so the
        // one-to-many below can name it.
        Property companyIdKey = location.addLongProperty("companyIdKey").getProperty();
        location.addLongProperty("version");
        // Gives Company a generated getLocations() that loads the Location rows whose companyIdKey
        // equals the company's id.
        company.addToMany(location, companyIdKey, "locations");

        Entity locationMap = schema.addEntity("LocationMap");
        // Without autoincrement, unlike the other entities: an id can be given on insert, and
        // SQLite may reuse a freed one.
        locationMap.addIdProperty();
        locationMap.addStringProperty("name");
        locationMap.addLongProperty("version");

        Entity reward = schema.addEntity("Reward");
        reward.addIdProperty().autoincrement();
        reward.addIntProperty("mId");
        reward.addStringProperty("title");
        reward.addStringProperty("imageUrl");
        reward.addFloatProperty("aspectRatio");
        reward.addStringProperty("offerValue");
        reward.addStringProperty("currency");
        reward.addIntProperty("requiredPoints");
        reward.addStringProperty("discountLabel");
        reward.addBooleanProperty("isSeen");
        reward.addStringProperty("validUntil");
        reward.addStringProperty("validFor");
        reward.addStringProperty("notes");
        reward.addLongProperty("version");

        Entity news = schema.addEntity("News");
        news.addIdProperty().autoincrement();
        news.addIntProperty("mId");
        news.addStringProperty("title");
        news.addStringProperty("text");
        news.addStringProperty("imageUrl");
        news.addBooleanProperty("isSeen");
        news.addLongProperty("version");

        Entity user = schema.addEntity("User");
        user.addIdProperty().autoincrement();
        user.addIntProperty("mId");
        user.addStringProperty("firstName");
        user.addStringProperty("lastName");
        user.addStringProperty("email");
        user.addIntProperty("points");
        user.addBooleanProperty("phoneVerified");
        user.addLongProperty("version");

        // Reward and News each get a to-many named locations over their own join table, so the two
        // relations share no rows.
        addJoin(schema, "JoinRewardLocation", reward, "rewardId", locationMap);
        addJoin(schema, "JoinNewsLocation", news, "newsId", locationMap);

        // args[0] is the output folder; run without arguments this throws before anything is
        // written.
        new DaoGenerator().generateAll(schema, args[0]);
    }

    /** A join entity between owner and LocationMap, and the owner's getLocations() through it. */
    private static void addJoin(Schema schema, String name, Entity owner, String ownerKey, Entity locationMap) {
        Entity join = schema.addEntity(name);
        join.addIdProperty().autoincrement();
        Property ownerId = join.addLongProperty(ownerKey).getProperty();
        Property locationId = join.addLongProperty("locationId").getProperty();
        owner.addToMany(locationMap, join, ownerId, locationId).setName("locations");
    }
}
