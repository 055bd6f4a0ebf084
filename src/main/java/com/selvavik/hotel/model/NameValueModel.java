/*
 * Plain name and value pair with getters and setters and no constructor of its own, so both fields
 * start null.
 */
package com.selvavik.hotel.model;

/**
 * One name and its value, e.g. a stored login parameter of a hotel chain's site.
 */
public class NameValueModel implements InnModel {

    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
