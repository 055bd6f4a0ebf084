/*
 * Payment response carrying a single tn string and no logic.
 */
package com.selvavik.hotel.model;

public class UnionPayParam extends BaseModel {
    public String tn;
}
