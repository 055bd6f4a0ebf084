/*
 * Carries the member-card list answer as two groups, each split into two lists; any group or list
 * the answer lacks stays null rather than empty.
 */
package com.selvavik.hotel.protocol.model;

import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.model.HotelCard;
import com.selvavik.hotel.model.InnModel;

import java.util.ArrayList;

/**
 * 会员卡列表: the cards already bound (binding) and those that can be bound (canbinding).
 */
public class CardListResult extends BaseModel {

    public CardGroup binding;
    public CardGroup canbinding;

    /**
     * 按酒店类别分组: fast (经济型) and high (中高端).
     */
    public static class CardGroup implements InnModel {
        public ArrayList<HotelCard> fast;
        public ArrayList<HotelCard> high;
    }
}
