/*
 * Public-field record of a keyword search pick, serializable through InnModel so it can travel in
 * Intents and Bundles. result maps each key of the picked item to its value.
 */
package com.selvavik.hotel.model;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * What the keyword search reports after a result is picked: where the user is and searches,
 * the entry and source, the keywords typed, the picked result (sitename, location, tag) and its
 * position.
 */
public class AdwordsFeedBack implements InnModel {
    public String curcity;
    public String city;
    public String entry;
    public String source;
    public String keyword;
    public ArrayList<String> keywordlist;
    public HashMap<String, String> result;
    /**
     * The position is kept as text, not a number.
     */
    public String index;
    public String uuid;
}
