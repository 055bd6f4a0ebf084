/*
 * Carries a rating comment: an innerId, key and value score pairs, content text and a list of
 * ragsIds strings.
 */
package com.selvavik.hotel.model;

import java.util.ArrayList;

public class RatingCommentCommit implements InnModel {
    public String innerId;
    public ArrayList<Scores> scores;
    public String content;
    public ArrayList<String> ragsIds;

    public static class Scores {
        public String key;
        public String value;
    }
}
