/*
 * Public-field record kept as text. The sign of the amount, as in "-20.00", is part of the string.
 */
package com.selvavik.hotel.model;

/**
 * One change of the balance. changeAmount is shown as sent (e.g. "-20.00") in color ("#RRGGBB").
 */
public class UserBalanceTrade implements InnModel {
    public String changeDesc;
    public String time;
    public String changeAmount;
    public String color;
}
