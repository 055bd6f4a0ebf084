/*
 * One pulled notice with getters and setters. subject and hint are text and stay null when unset.
 */
package com.selvavik.hotel.model;

/**
 * One pulled notice: its subject (e.g. "coupon", "balance", "sharecard", "activity"), the count
 * shown on the badge, and a hint line.
 */
public class PullModel implements InnModel {

    private String subject;
    /**
     * An int, so it is 0 when never set, which keeps badge arithmetic free of null checks.
     */
    private int count;
    private String hint;

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }
}
