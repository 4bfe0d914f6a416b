/*
 * Maps one company object of the API's JSON to Java through Gson, using the fields marked @Expose
 * under their @SerializedName keys. getDBCompany converts it to the local database model, and the
 * logo and image fields it copies come from BaseImageParser. getFormula turns the textual formula
 * into a number and yields null when it can't.
 */
package ch.clientcard.android.service.robospice.clientcard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class Company extends BaseImageParser {

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("locations")
    private List<Location> locations = new ArrayList<Location>();

    @Expose
    @SerializedName("appStore")
    private String appStore;

    @Expose
    @SerializedName("googlePlay")
    private String googlePlay;

    @Expose
    @SerializedName("partnerUrl")
    private String partnerUrl;

    @Expose
    @SerializedName("booking")
    private boolean booking;

    @Expose
    @SerializedName("bookingLink")
    private String bookingLink;

    @Expose
    @SerializedName("webShop")
    private String webShop;

    @Expose
    @SerializedName("promoCodes")
    private String promoCodes;
    
    @Expose
    @SerializedName("mecMobileUrl")
    private String mecMobileUrl; 

    /**
     * Kept as text from the JSON; read it through getFormula, which parses it.
     */
    @Expose
    @SerializedName("formula")
    private String formula;

    @Expose
    @SerializedName("currency")
    private String currency;

    public Company() {
        super();
    }

    public boolean isBooking() {
        return booking;
    }

    public void setBooking(boolean booking) {
        this.booking = booking;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<Location> getLocations() {
        return locations;
    }

    public void setLocations(List<Location> locations) {
        this.locations = locations;
    }

    public String getAppStore() {
        return appStore;
    }

    public void setAppStore(String appStore) {
        this.appStore = appStore;
    }

    public String getGooglePlay() {
        return googlePlay;
    }

    public void setGooglePlay(String googlePlay) {
        this.googlePlay = googlePlay;
    }

    public String getPartnerUrl() {
        return partnerUrl;
    }

    public void setPartnerUrl(String partnerUrl) {
        this.partnerUrl = partnerUrl;
    }

    public String getBookingLink() {
        return bookingLink;
    }

    public void setBookingLink(String bookingLink) {
        this.bookingLink = bookingLink;
    }

    /**
     * Returns the formula parsed as a Float, e.g. "1.25" gives 1.25f. A null, empty or non-numeric
     * value such as "x" throws inside parseFloat, and the catch leaves null, so callers must check
     * for null.
     */
    public Float getFormula() {
        Float rate = null;
        try {
            rate = Float.parseFloat(formula);
        } catch (Exception e) {

        }
        return rate;
    }

    public String getCurrency() {
        return currency;
    }

    @Override
    public String toString() {
        return (ToStringBuilder.reflectionToString(this));
    }

    /**
     * Builds a fresh database Company from the parsed values and stamps it with syncId as its
     * version; locations, formula and currency are not set here.
     */
    public ch.clientcard.android.dao.db.models.Company getDBCompany(long syncId) {
        ch.clientcard.android.dao.db.models.Company company = new ch.clientcard.android.dao.db.models.Company();
        company.setName(name);
        company.setLogo(this.logo);
        company.setImage1(this.image1);
        company.setImage2(this.image2);
        company.setImage3(this.image3);
        company.setBookingLink(this.bookingLink);
        company.setWebShop(this.webShop);
        company.setPromoCodes(promoCodes);
        company.setMecMobileUrl(this.mecMobileUrl);
        company.setAppStore(this.appStore);
        company.setGooglePlay(this.googlePlay);
        company.setPartnerUrl(this.partnerUrl);
        company.setBooking(this.booking);
        company.setVersion(syncId);
        return company;
    }

	public String getMecMobileUrl() {
		return mecMobileUrl;
	}

	public void setMecMobileUrl(String mecMobileUrl) {
		this.mecMobileUrl = mecMobileUrl;
	}
}
