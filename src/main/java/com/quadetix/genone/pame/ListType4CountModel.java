/*
 * Holds one row of four text values: an item label and its counts of entries, exits and stays
 * longer than 24 hours, each kept as a string with plain getters and setters.
 */
package com.quadetix.genone.pame;

public class ListType4CountModel {
    String item;
    String count_in;
    String count_out;
    String count_more_than_24h;

    /**
     * Leaves all four fields null until the setters fill them; the four-argument constructor
     * stores its values as given.
     */
    public ListType4CountModel() { }

    public ListType4CountModel(String item, String count_in, String count_out, String count_more_than_24h) {
        this.item = item;
        this.count_in = count_in;
        this.count_out = count_out;
        this.count_more_than_24h = count_more_than_24h;
    }

    public String getItem() {
        return item;
    }

    public void setItem(String item) {
        this.item = item;
    }

    public String getCount_in() {
        return count_in;
    }

    public void setCount_in(String count_in) {
        this.count_in = count_in;
    }

    public String getCount_out() {
        return count_out;
    }

    public void setCount_out(String count_out) {
        this.count_out = count_out;
    }

    public String getCount_more_than_24h() {
        return count_more_than_24h;
    }

    public void setCount_more_than_24h(String count_more_than_24h) {
        this.count_more_than_24h = count_more_than_24h;
    }

}
