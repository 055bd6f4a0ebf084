/*
 * Public-field record of one picture tag. Positions stay percentage strings, so turning "25%" into
 * a fraction means stripping the sign and dividing by 100, giving 0.25.
 */
package com.selvavik.hotel.model;

/**
 * A tag placed on a comment picture. x_percent and y_percent are whole percentages such as "25%";
 * align is "left" for a rotated tag, else "right". card_id carries the picture url on a shown
 * comment.
 */
public class CommentTag implements InnModel {
    public String name;
    public String kind;
    public String align;
    public String x_percent;
    public String y_percent;
    public String card_id;
    public boolean rotated;
    /**
     * Boxed, so it stays null when unset, unlike rotated, which defaults to false.
     */
    public Integer type;
}
