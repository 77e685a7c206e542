/*
 * Alert term as sent by the server. getId parses term_id, so a non-numeric or null term_id throws.
 */
package com.telnerex.tlifeandroid.model;

public class Alert {
    public String term_id;
    public String name;
    public String slug;
    public String term_group;
    public String image2;
    public String color;
    public long getId(){
        return Long.parseLong(term_id);
    }
}
