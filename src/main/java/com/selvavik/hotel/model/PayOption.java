/*
 * Describes one set of payment choices: a list of PayType entries with display text and
 * cancellation notices, plus a payment number, pay_first flag, title, notice and amount.
 * PayType.isPayTypeSupport tells whether an entry's type string is one the code recognizes.
 */
package com.selvavik.hotel.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付方式类
 */
public class PayOption implements InnModel {
    public  static final  String PAYTYPE_ALIPAY="alipay";
    public  static final  String PAYTYPE_BALANCE="balance";
    public static final String PAYTYPE_HUAWEI="huaweipay";
    public  static final String PAYTYPE_ALIWAP="alipay_wap";
    public  static final String PAYTYPE_ALIWWW="alipay_www";
    public  static final String PAYTYPE_WEIXIn="wxpay";
    public static final String PAYTYPE_ALIX="alix";
    public static final String PAYTYPE_APPLEPAY="applepay";
    public static final String PAYTYPE_UNIONPAY="unionpay";
    public static final String PAYTYPE_XIAOMI="xiaomipay";
    public static final String  PAYTYPE_SAMSUNG="sanxingpay";
    public static final String PAYTYPE_LUTONG="ctpay";
    public static class PayType implements  InnModel{
        public String type;
        public String name;
        public String value;
        public String isFold;
        public String count;
        public String cancel_notice;
        public List<Notice> cancel_notice_new;

        /**
         * Returns true only when type exactly equals one of the twelve PAYTYPE constant values,
         * some written here as literals with the same text; matching is case-sensitive and a null
         * type returns false. A new payment type must be added here as well as declared as a
         * constant.
         */
        public boolean isPayTypeSupport(){
            return TextUtils.equals(type,"alipay")||TextUtils.equals(type,"balance")||TextUtils.equals(type,"alipay_wap")||TextUtils.equals(type,"alipay_www")||TextUtils.equals(type,"wxpay")
                    ||TextUtils.equals(type,PAYTYPE_ALIX)||TextUtils.equals(type,"applepay")||TextUtils.equals(type,"unionpay")||TextUtils.equals(type,PAYTYPE_XIAOMI)||TextUtils.equals(type,PAYTYPE_HUAWEI)
                    ||TextUtils.equals(type,PAYTYPE_SAMSUNG)||TextUtils.equals(type,PAYTYPE_LUTONG);
        }
    }

    public ArrayList<PayType> payTypes;
    public String paynum;
    public int pay_first;
    public String title;
    public String cancel_notice;
    public String pay_amount;
}
