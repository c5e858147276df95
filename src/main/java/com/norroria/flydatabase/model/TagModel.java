/*
 * Holds one tag row as a mutable bean with a no-argument constructor and accessors; id and tagname
 * start null, and tagOrder starts at 0.
 */
package com.norroria.flydatabase.model;

/**
 * A chat tag and its place in the tag list.
 */
public class TagModel {

    private Long id;
    private String tagname;
    /**
     * A primitive int, so an unset order reads as 0 and cannot be told apart from an order
     * deliberately set to 0.
     */
    private int tagOrder;

    public TagModel() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTagname() {
        return tagname;
    }

    public void setTagname(String tagname) {
        this.tagname = tagname;
    }

    public int getTagOrder() {
        return tagOrder;
    }

    public void setTagOrder(int tagOrder) {
        this.tagOrder = tagOrder;
    }
}
