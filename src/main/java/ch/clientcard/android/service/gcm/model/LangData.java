/*
 * Holds what a reward or news popup shows, as plain get/set fields. It implements Serializable so
 * the whole object can be put into a Bundle and handed to the dialog as its arguments.
 */
package ch.clientcard.android.service.gcm.model;

import java.io.Serializable;

/**
 * What a reward or news popup shows, handed to the dialog as its "payload" argument.
 */
public class LangData implements Serializable {

    private String imageUrl;
    private String title;
    /**
     * Boxed, so it stays null when a popup has no points to show.
     */
    private Integer points;
    /**
     * A display string taken as it comes; nothing here parses it.
     */
    private String validFor;
    private String text;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getPoints() {
        return points;
    }

    public void setPoints(Integer points) {
        this.points = points;
    }

    public String getValidFor() {
        return validFor;
    }

    public void setValidFor(String validFor) {
        this.validFor = validFor;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
