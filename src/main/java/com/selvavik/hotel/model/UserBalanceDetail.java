/*
 * Envelope plus a public list of balance changes, null when absent.
 */
package com.selvavik.hotel.model;

import java.util.ArrayList;

/**
 * Balance history: one entry per change of the balance.
 */
public class UserBalanceDetail extends BaseModel {
    public ArrayList<UserBalanceTrade> change;
}
