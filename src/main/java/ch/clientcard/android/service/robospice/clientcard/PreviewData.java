/*
 * Holds one company's data set as Gson reads it: the company, its rewards and its news, with plain
 * getters. UserData extends it with the user's own fields.
 */
package ch.clientcard.android.service.robospice.clientcard;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A company's data set: the company with its locations, its rewards and its news.
 */
public class PreviewData {

    /**
     * Null when the JSON has no company object.
     */
    @Expose
    @SerializedName("company")
    private Company company;

    /**
     * Both lists stay empty when the JSON omits them, though an explicit null overrides this.
     */
    @Expose
    @SerializedName("rewards")
    private List<Reward> rewards = new ArrayList<>();

    @Expose
    @SerializedName("news")
    private List<News> news = new ArrayList<>();

    public Company getCompany() {
        return company;
    }

    public List<Reward> getRewards() {
        return rewards;
    }

    public List<News> getNews() {
        return news;
    }
}
