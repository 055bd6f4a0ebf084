package com.selvavik.hotel.model;

/**
 * Answer of the share report; callers read only stat and msg.
 */
public class ShareInfo extends BaseModel {
}
