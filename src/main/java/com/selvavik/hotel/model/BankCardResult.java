/*
 * Lists earlier bank cards in history, each with a bank name and card number.
 */
package com.selvavik.hotel.model;

import java.util.ArrayList;

public class BankCardResult extends BaseModel {

    public ArrayList<BankCard> history;

    public static class BankCard implements InnModel{
        public String bankname;
        public String cardno;
    }
}
