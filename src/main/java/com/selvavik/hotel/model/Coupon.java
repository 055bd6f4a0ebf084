/*
 * Models one coupon offer together with a nested wrapper for a coupon list, and turns a coupon
 * into the order form's coupon choice row. createOrderForms reads the hint and its short form. It
 * returns no rows when the hint is empty, and otherwise one choice row that offers "use" or "don't
 * use".
 */
package com.selvavik.hotel.model;

import android.text.TextUtils;

import java.util.ArrayList;

public class Coupon implements InnModel {
    /**
     * Response wrapper that pairs the coupon list with lines of intro text and a count. count is
     * set on its own and is not derived from the list size, so the two can differ.
     */
    public static class Coupons extends BaseModel {
        int count;
        private ArrayList<String> introduce;
        private ArrayList<Coupon> coupons;


        public ArrayList<String> getIntroduce() {
            return introduce;
        }

        public void setIntroduce(ArrayList<String> introduce) {
            this.introduce = introduce;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public ArrayList<Coupon> getCoupons() {
            return coupons;
        }

        public void setCoupons(ArrayList<Coupon> coupons) {
            this.coupons = coupons;
        }
    }


    private String name;
    private String hint;
    /**
     * Defaulting to "0" means an unset amount reads as zero rather than null.
     */
    private String cashAmount = "0"; // 默认是0
    private String conponType;
    private String valide;
    private int num;
    private String hint_abbr; // "优惠券" 简化hint

    public String getHint_abbr() {
        return hint_abbr;
    }

    public void setHint_abbr(String hint_abbr) {
        this.hint_abbr = hint_abbr;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValide() {
        return valide;
    }

    public void setValide(String valide) {
        this.valide = valide;
    }

    public String getConponType() {
        return conponType;
    }

    public void setConponType(String conponType) {
        this.conponType = conponType;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getCashAmount() {
        return cashAmount;
    }

    public void setCashAmount(String cashAmount) {
        this.cashAmount = cashAmount;
    }

    /**
     * 插入到OrderForms里面 进行订单信息填写
     *
     * @param enable 是否默认选中优惠券
     * @return 优惠券选择项列表
     */
    public ArrayList<OrderFormItem> createOrderForms(boolean enable) {
        // The capacity of 5 is only an initial size; the method adds at most one row.
        ArrayList<OrderFormItem> orderForms = new ArrayList<OrderFormItem>(5);

        final String hint = getHint();
        // This local variable shadows the field. It falls back to the full hint when empty or
        // null: for hint "Save 10" with an empty hint_abbr, both the shown value and the use
        // option read "Save 10".
        String hint_abbr = getHint_abbr();
        if(TextUtils.isEmpty(hint_abbr)){
            // 如果 简化hint为空 则用hint不分简化
            hint_abbr = hint;
        }

        // 如果 hint为空 说明没有优惠券
        if (!TextUtils.isEmpty(hint)) {
            // This point is reached only when hint is non-empty. When hint is null or empty, the
            // method returns an empty list and the form gets no coupon row.
            OrderFormItem selectCouponForm = new OrderFormItem();
            selectCouponForm.setName("selectCoupon");
            selectCouponForm.setType("choice");
            // enable picks the value shown at first: the short hint when enabled, the "don't use"
            // label otherwise. The key is the same in both branches.
            if (enable) {
                selectCouponForm.setKey("优惠券");
                selectCouponForm.setValue(hint_abbr);
            } else {
                selectCouponForm.setKey("优惠券");
                selectCouponForm.setValue("不使用优惠券");
            }
            ArrayList<KeyValueModel> selectCouponData = new ArrayList<KeyValueModel>(2);
            // The options carry "1" for use and "0" for don't use, added in that order, so the use
            // option is always the first entry.
            KeyValueModel use = new KeyValueModel(hint_abbr, "1");
            KeyValueModel unUse = new KeyValueModel("不使用优惠券", "0");
            selectCouponData.add(use);
            selectCouponData.add(unUse);
            selectCouponForm.setChoice_data(selectCouponData);
            orderForms.add(selectCouponForm);
        }
        return orderForms;
    }
}
