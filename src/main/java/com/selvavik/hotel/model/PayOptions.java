/*
 * Public-field container for payment options: parameter pairs, points and ratio text, price rows,
 * single and listed PayOption values, and nested policy, advantage and alix descriptions. The
 * field payAdvantage shares its name with its lowercase nested type.
 */
package com.selvavik.hotel.model;

import java.util.ArrayList;

public class PayOptions extends BaseModel {
    public ArrayList<KeyValueModel> params;
    public String points;
    public String ratio;
    public ArrayList<PriceDesc> rows;
    public PayOption hotelwebpay;
    public PayOption innmallPay;
    public ArrayList<PayOption> innmallPays;
    public String innerId;
    public String canclePayDesc;
    public PolicyPoints policyPoints;
    public payAdvantage payAdvantage;
    public Alix alix;
    public static class PolicyPoints implements InnModel {
        public String title;
        public String desc;
        public String hint;
    }
    /**
     * Rows with the same type, key and value shape as the common fields of OrderFormItem.
     */
    public static class PriceDesc implements InnModel {
        public String type;
        public String key;
        public String value;
    }

    public static class payAdvantage implements  InnModel{
        public String title;
        public ArrayList<String> labels;
    }
    public static class Alix implements InnModel{
        public String title;
        public String useRule;
        public String username;
        public String idcard;
        public String canModify;
    }
}
