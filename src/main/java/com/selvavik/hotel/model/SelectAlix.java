/*
 * Response carrying a uuid and a transfer URL, with no logic of its own.
 */
package com.selvavik.hotel.model;

public class SelectAlix extends BaseModel {
    public String uuid;
    public String transfer_url;
}
