package com.norroria.flydatabase.model;

/**
 * A chat tag as the API hands it out; stored as a TagModel row.
 */
public class ChatTagModel {

    private String tagname;

    public String getTagname() {
        return tagname;
    }

    public void setTagname(String tagname) {
        this.tagname = tagname;
    }
}
