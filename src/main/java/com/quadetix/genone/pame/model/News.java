/*
 * Holds one item's six String values, filled by the constructor and read or replaced through
 * getters and setters.
 */
package com.quadetix.genone.pame.model;

public class News {
    /**
     * Unlike the public fields of several sibling models, these fields have no access modifier, so
     * code outside the package can reach them only through the accessors.
     */
    String news_id;
    String news_image_header;
    String news_image_detail;
    String news_headline;
    String news_detail;
    String created_at;

    /**
     * Takes six Strings in declaration order; created_at is stored as given, with no parsing or
     * formatting of the date text.
     */
    public News(String news_id, String news_image_header, String news_image_detail, String news_headline, String news_detail, String created_at) {
        this.news_id = news_id;
        this.news_image_header = news_image_header;
        this.news_image_detail = news_image_detail;
        this.news_headline = news_headline;
        this.news_detail = news_detail;
        this.created_at = created_at;
    }

    public String getNews_id() {
        return news_id;
    }

    public void setNews_id(String news_id) {
        this.news_id = news_id;
    }

    /**
     * Both image fields hold whatever text the caller gives; this class neither loads nor checks
     * them.
     */
    public String getNews_image_header() {
        return news_image_header;
    }

    public void setNews_image_header(String news_image_header) {
        this.news_image_header = news_image_header;
    }

    public String getNews_image_detail() {
        return news_image_detail;
    }

    public void setNews_image_detail(String news_image_detail) {
        this.news_image_detail = news_image_detail;
    }

    public String getNews_headline() {
        return news_headline;
    }

    public void setNews_headline(String news_headline) {
        this.news_headline = news_headline;
    }

    public String getNews_detail() {
        return news_detail;
    }

    public void setNews_detail(String news_detail) {
        this.news_detail = news_detail;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }
}
