/*
 * Holds a balance with its symbol and description, and a list of recharge ways, each with text, a
 * way value and a colour.
 */
package com.selvavik.hotel.model;

import java.util.ArrayList;

public class UserBalance extends BaseModel {

    public String symbol;
    public String balance;
    public String balanceDesc;
    public ArrayList<RechargeWays> rechargeWays;
    public static class RechargeWays implements InnModel{
        public String description;
        public String way;
        public String color;
    }

}
