/*
 * Gson model of the /Preview answer: the base status and message plus the company's public data
 * set.
 */
package ch.clientcard.android.service.robospice.result;

import ch.clientcard.android.service.robospice.clientcard.PreviewData;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of /Preview: the company's public data set.
 */
public class PreviewResponse extends BaseResult {

    /**
     * Null when the JSON carries no data object.
     */
    @Expose
    @SerializedName("data")
    private PreviewData data;

    public PreviewData getData() {
        return data;
    }
}
