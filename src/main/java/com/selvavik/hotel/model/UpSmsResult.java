package com.selvavik.hotel.model;

/**
 * Answer of the upstream SMS request; callers read only stat and msg.
 */
public class UpSmsResult extends BaseModel {
}
