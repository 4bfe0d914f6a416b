/*
 * An immutable map marker made of a location's coordinates and name. The boxed Floats may be null,
 * just as the JSON location's lat and lon can be.
 */
package ch.clientcard.android.service.robospice.result.data;

/**
 * One map marker: a location's coordinates and name.
 */
public class Pin {

    private final Float latitude;
    private final Float longitude;
    private final String title;

    public Pin(Float latitude, Float longitude, String title) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.title = title;
    }

    public Float getLatitude() {
        return latitude;
    }

    public Float getLongitude() {
        return longitude;
    }

    public String getTitle() {
        return title;
    }
}
