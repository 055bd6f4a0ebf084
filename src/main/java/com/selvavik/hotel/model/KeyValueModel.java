/*
 * Plain key and value pair. The no-argument constructor leaves both null until the setters run,
 * while the two-argument one sets both at once.
 */
package com.selvavik.hotel.model;

/**
 * One key and its value, e.g. an order choice, a phone entry or a room description line.
 */
public class KeyValueModel implements InnModel {

    private String key;
    private String value;

    public KeyValueModel() {
    }

    public KeyValueModel(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
