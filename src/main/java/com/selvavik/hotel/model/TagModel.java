/*
 * Text and colour pair. The colour stays a string, so a caller must turn "#RRGGBB" into a colour
 * value itself before drawing.
 */
package com.selvavik.hotel.model;

/**
 * One room tag: its text and its colour as a "#RRGGBB" string.
 */
public class TagModel implements InnModel {

    private String content;
    private String colour;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getColour() {
        return colour;
    }

    public void setColour(String colour) {
        this.colour = colour;
    }
}
