/*
 * Serializable record of a related entry: title, link, image URL, address, latitude and longitude,
 * excerpt, tips, two calendar strings, a feature string and an integer id. The constructor sets
 * every string to empty and leaves id at -1. A fresh instance therefore has no null fields until a
 * setter is given null. Getters and setters only store and return values.
 */
package net.meltavio.aroundcitywizard.Bean;

import java.io.Serializable;

public class RelatedJson implements Serializable {
    /**
     * Fixes the serialized form's version; changing it breaks reading previously serialized
     * instances.
     */
    private static final long serialVersionUID = 7382351359868556986L;
    private String address;
    /**
     * calendar1 and calendar2 are plain strings; nothing in this class parses or compares them.
     */
    private String calendar1;
    private String calendar2;
    private String excerpt;
    private String feature;
    /**
     * Starts at -1 and changes only through setId.
     */
    private int id = -1;
    private String img_url;
    /**
     * Latitude and longitude are held as strings that start empty, so any numeric use must parse
     * them first and handle "".
     */
    private String latitude;
    private String link;
    private String longitude;
    private String tips;
    private String title;

    /**
     * Assigns each of the eleven string fields exactly once. The order differs from declaration
     * order, but since it only assigns, order has no effect.
     */
    public RelatedJson() {
        this.img_url = "";
        this.link = "";
        this.title = "";
        this.latitude = "";
        this.longitude = "";
        this.excerpt = "";
        this.address = "";
        this.tips = "";
        this.calendar1 = "";
        this.calendar2 = "";
        this.feature = "";
    }

    public String getAddress() {
        return this.address;
    }

    public String getCalendar1() {
        return this.calendar1;
    }

    public String getCalendar2() {
        return this.calendar2;
    }

    public String getExcerpt() {
        return this.excerpt;
    }

    public String getFeature() {
        return this.feature;
    }

    public int getId() {
        return this.id;
    }

    public String getImg_url() {
        return this.img_url;
    }

    public String getLatitude() {
        return this.latitude;
    }

    public String getLink() {
        return this.link;
    }

    public String getLongitude() {
        return this.longitude;
    }

    public String getTips() {
        return this.tips;
    }

    public String getTitle() {
        return this.title;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCalendar1(String calendar1) {
        this.calendar1 = calendar1;
    }

    public void setCalendar2(String calendar2) {
        this.calendar2 = calendar2;
    }

    public void setExcerpt(String excerpt) {
        this.excerpt = excerpt;
    }

    public void setFeature(String feature) {
        this.feature = feature;
    }

    /**
     * Accepts any int, including -1, which matches the initial value.
     */
    public void setId(int id) {
        this.id = id;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
