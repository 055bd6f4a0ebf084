/*
 * Envelope plus a public list of wallet rows; each row can be checked with
 * ItemModel.isTypeSuitable.
 */
package com.selvavik.hotel.model;

import java.util.ArrayList;

/**
 * The wallet screen's rows.
 */
public class UserWallet extends BaseModel {
    public ArrayList<ItemModel> walletList;
}
