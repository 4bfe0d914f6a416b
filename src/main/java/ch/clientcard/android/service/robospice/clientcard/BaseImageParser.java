package ch.clientcard.android.service.robospice.clientcard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Image fields shared by the JSON models that carry a logo and up to three pictures.
 */
public class BaseImageParser {

    @Expose
    @SerializedName("logo")
    protected String logo;

    @Expose
    @SerializedName("image1")
    protected String image1;

    @Expose
    @SerializedName("image2")
    protected String image2;

    @Expose
    @SerializedName("image3")
    protected String image3;
}
