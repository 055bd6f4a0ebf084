/*
 * Adds the public content and sign strings to the stat and msg envelope.
 */
package com.selvavik.hotel.model;

/**
 * Signed pay request: the order content to hand to the pay client and its signature.
 */
public class SignResult extends BaseModel {
    public String content;
    public String sign;
}
