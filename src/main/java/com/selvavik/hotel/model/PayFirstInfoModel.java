/*
 * A BaseModel subtype that adds no fields or methods of its own.
 */
package com.selvavik.hotel.model;

public class PayFirstInfoModel extends BaseModel {
}
