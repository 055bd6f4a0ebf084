/*
 * Describes one row of an order form, the groups that hold rows, and the price breakdowns they can
 * carry, all parsed from fastjson objects. OrderFormItemGroup.parseGroupArray walks a groups
 * array, parseGroup reads each group's "rows" through parseItemArray, and parseItem builds each
 * OrderFormItem. parseItem fills type-specific fields from the item's "detail" object according to
 * its type string. toJSON writes a few fields back out, and PriceDetail can be flattened to a
 * delimited string by toString.
 */
package com.selvavik.hotel.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvavik.hotel.protocol.model.HotelDetailResult;
import com.selvavik.hotel.utility.Util;

import java.util.ArrayList;

/**
 * Mutable holder whose optional fields depend on type, so a reader should check type before
 * trusting url, tel, window text, choice data, act tags or priceDetail.
 */
public class OrderFormItem implements InnModel {
    private String type;
    private String key;
    private String value;
    private String icon;
    private String tel;
    private String url;
    private String window_title;
    private String window_detail;
    private String remindvalue;
    private String name;
    private int ifCustomer;
    /**
     * For addRoom items, roomMaxNum and ifCustomer come from detail.maxNum and detail.ifCustomer;
     * getIntValue yields 0 when the key is absent.
     */
    private int roomMaxNum;
    private String rightcolor;
    private String righttext;
    private int business;
    private String hint;
    private String tips;

    /**
     * Type strings compared exactly and case-sensitively in parseItem; types without a branch
     * there, such as pay, edit or tips, get only the common fields.
     */
    public static final String BASIC = "basic";
    public static final String PAY = "pay";
    public static final String URL = "url";
    public static final String PRICEDETAIl = "priceDetail";
    public static final String WINDOW = "window";
    public static final String TEL = "tel";
    public static final String ADDROOM = "addRoom";
    public static final String HOLD = "hold";
    public static final String CHOICE = "choice";
    public static final String BACKCASH = "backCash";
    public static final String EDIT = "edit";
    public static final String ACT = "act";
    public static final String TIPS = "tips";

    public static final String LOCAL_TEXT = "local_text";
    public static final String ID_CONTACT = "contactphone";
    public static final String ID_GUESTNAME = "guestname";
    public static final String ID_LOCAL_SELECTCOUPON = "selectCoupon";

    /**
     * Values for the business field; parseItem never sets business, so it stays 0 unless
     * setBusiness is called.
     */
    public static final int BUSINESS_SERVE = 1;
    public static final int BUSINESS_ORDER = 2;

    public ArrayList<HotelDetailResult.ActivityTag> getActTags() {
        return actTags;
    }

    public void setActTags(ArrayList<HotelDetailResult.ActivityTag> actTags) {
        this.actTags = actTags;
    }

    private ArrayList<HotelDetailResult.ActivityTag> actTags;

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public int getBusiness() {
        return business;
    }

    public void setBusiness(int business) {
        this.business = business;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getRemindvalue() {
        return remindvalue;
    }

    public void setRemindvalue(String remindvalue) {
        this.remindvalue = remindvalue;
    }

    /**
     * getId and getName read the same name field, and setId overwrites whatever setName stored, so
     * id and name are one value.
     */
    public String getId() {
        return name;
    }

    public void setId(String value) {
        this.name = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public ArrayList<KeyValueModel> getChoice_data() {
        return choice_data;
    }

    public void setChoice_data(ArrayList<KeyValueModel> choice_data) {
        this.choice_data = choice_data;
    }

    /**
     * Filled only for choice items whose detail has a "choice" array.
     */
    private ArrayList<KeyValueModel> choice_data;

    public String getWindow_title() {
        return window_title;
    }

    public void setWindow_title(String window_title) {
        this.window_title = window_title;
    }

    public String getWindow_detail() {
        return window_detail;
    }

    public void setWindow_detail(String window_detail) {
        this.window_detail = window_detail;
    }

    public int getRoomMaxNum() {
        return roomMaxNum;
    }

    public void setRoomMaxNum(int roomMaxNum) {
        this.roomMaxNum = roomMaxNum;
    }

    public int getIfCustomer() {
        return ifCustomer;
    }

    public void setIfCustomer(int ifCustomer) {
        this.ifCustomer = ifCustomer;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public PriceDetail getPriceDetail() {
        return priceDetail;
    }

    public void setPriceDetail(PriceDetail priceDetail) {
        this.priceDetail = priceDetail;
    }

    /**
     * Set only for priceDetail items, by mapping the whole detail object onto PriceDetail by field
     * name.
     */
    private PriceDetail priceDetail;

    /**
     * A titled section of form rows; parseGroup builds these and never sets extraText.
     */
    public static class OrderFormItemGroup implements InnModel {
        private String groupName;
        private String icon;
        private String color;
        private String extraText;
        private ArrayList<OrderFormItem> items;

        public String getExtraText() {
            return extraText;
        }

        public void setExtraText(String extraText) {
            this.extraText = extraText;
        }

        public String getGroupName() {
            return groupName;
        }

        public void setGroupName(String groupName) {
            this.groupName = groupName;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }

        public ArrayList<OrderFormItem> getItems() {
            return items;
        }

        public void setItems(ArrayList<OrderFormItem> items) {
            this.items = items;
        }

        /**
         * Returns null rather than an empty list when getListSize reports no elements; null
         * elements make parseGroup return null and are dropped, so the result may be shorter than
         * the input.
         */
        public static ArrayList<OrderFormItemGroup> parseGroupArray(JSONArray jsonArray) throws Exception {
            int size = com.selvavik.hotel.utility.Util.getListSize(jsonArray);
            if (size > 0) {
                ArrayList<OrderFormItemGroup> groups = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    OrderFormItemGroup item = parseGroup(jsonArray.getJSONObject(i));
                    if (item != null)
                        groups.add(item);
                }
                return groups;
            }
            return null;
        }

        /**
         * Items come from "rows" and are null when rows is absent or empty; color, icon and name
         * are copied as strings, and a missing key leaves that field null.
         */
        public static OrderFormItemGroup parseGroup(JSONObject groupItem) throws Exception {
            if (groupItem == null)
                return null;

            JSONArray array = groupItem.getJSONArray("rows");
            OrderFormItemGroup group = new OrderFormItemGroup();
            group.setItems(parseItemArray(array));

            group.setColor(groupItem.getString("color"));
            group.setIcon(groupItem.getString("icon"));
            group.setGroupName(groupItem.getString("name"));
            return group;
        }

        /**
         * Each element goes to parseItem in order, so the list keeps the input order and length;
         * null or empty input gives null, not an empty list.
         */
        public static ArrayList<OrderFormItem> parseItemArray(JSONArray itemArray) {
            if (itemArray != null && itemArray.size() > 0) {
                int size = itemArray.size();
                ArrayList<OrderFormItem> items = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    items.add(OrderFormItem.parseItem(itemArray.getJSONObject(i)));
                }
                return items;
            }
            return null;
        }

    }

    /**
     * One line of a price breakdown with three text cells and a color; PriceDetail.toString joins
     * the three cells and ignores color.
     */
    public static class PriceDetailItem implements InnModel {
        private String left;
        private String middle;
        private String right;
        private String color;

        public String getLeft() {
            return left;
        }

        public void setLeft(String left) {
            this.left = left;
        }

        public String getMiddle() {
            return middle;
        }

        public void setMiddle(String middle) {
            this.middle = middle;
        }

        public String getRight() {
            return right;
        }

        public void setRight(String right) {
            this.right = right;
        }

        public String getColor() {
            return color;
        }

        public void setColor(String color) {
            this.color = color;
        }
    }

    /**
     * Filled by fastjson mapping of a detail object, so the JSON keys title, text, saveMoney and
     * tips must match these field names.
     */
    public static class PriceDetail implements InnModel {
        private String title;
        private ArrayList<PriceDetailItem> text;
        private String saveMoney;
        private String tips;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public ArrayList<PriceDetailItem> getText() {
            return text;
        }

        public void setText(ArrayList<PriceDetailItem> text) {
            this.text = text;
        }

        public String getSaveMoney() {
            return saveMoney;
        }

        public void setSaveMoney(String saveMoney) {
            this.saveMoney = saveMoney;
        }

        public String getTips() {
            return tips;
        }

        public void setTips(String tips) {
            this.tips = tips;
        }

        @Override
        public String toString() {
            // left`middle`right###...
            String value = "";
            // Example: items (Room, x2, 300) then ("", null, 20) give "Room`x2`300###``20"; empty
            // or null middle and right cells still get their backtick separators, and "###" goes
            // only between entries.
            if (Util.getListSize(text) > 0) {
                StringBuilder builder = new StringBuilder();
                for (PriceDetailItem item : text) {
                    // A null left stops the loop, so later entries are dropped even if their cells
                    // are set; an empty left does not stop it.
                    if (item.left == null)
                        break;
                    else {
                        if (builder.length() > 0) {
                            builder.append("###");
                        }
                        if (!TextUtils.isEmpty(item.left)) {
                            builder.append(item.left);
                        }
                        builder.append("`");
                        if (!TextUtils.isEmpty(item.middle)) {
                            builder.append(item.middle);
                        }
                        builder.append("`");
                        if (!TextUtils.isEmpty(item.right)) {
                            builder.append(item.right);
                        }
                    }
                }
                value = builder.toString();
            }
            // Stays the empty string when text is null or empty.
            return value;
        }
    }

    /**
     * Constructors set only the common fields; type-specific fields stay null or 0.
     */
    public OrderFormItem(String type, String key, String value) {
        this.type = type;
        this.key = key;
        this.value = value;
    }

    public OrderFormItem(String type, String key, String value, String name, String hint) {
        this.type = type;
        this.key = key;
        this.value = value;
        this.hint = hint;
        this.name = name;
    }

    public OrderFormItem() {

    }

    /**
     * Writes type, key and value at top level and window title, window detail and url under
     * "data"; parseItem reads those three from "detail" instead, so passing this output to
     * parseItem would not restore them. A null item or any exception yields null.
     */
    public static JSONObject toJSON(OrderFormItem item) {
        if (item == null)
            return null;
        try {
            JSONObject root = new JSONObject();
            root.put("type", item.getType());
            root.put("key", item.getKey());
            root.put("value", item.getValue());

            JSONObject detailObj = new JSONObject();
            detailObj.put("title", item.getWindow_title());
            detailObj.put("detail", item.getWindow_detail());
            detailObj.put("url", item.getUrl());

            root.put("data", detailObj);

            return root;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Copies type, key, icon, name and value for every item; then, unless the type is basic, the
     * detail object fills the fields for that type, and the note object fills the right-hand text
     * and color for any type. Example: type "window" with detail {title:"A", detail:"B"} sets
     * window_title to A and window_detail to B. The item must be non-null, since its keys are read
     * straight away.
     */
    public static OrderFormItem parseItem(JSONObject item) {
        OrderFormItem group = new OrderFormItem();
        group.setType(item.getString("type"));
        group.setKey(item.getString("key"));
        group.setIcon(item.getString("icon"));
        group.setName(item.getString("name"));
        group.setValue(item.getString("value"));

        String type = group.getType();
        JSONObject detailObj = item.getJSONObject("detail");
        if (detailObj != null) {
            // Basic items skip the detail object entirely even when one is present.
            if (!TextUtils.equals(group.getType(), BASIC)) {
                if (TextUtils.equals(group.getType(), PRICEDETAIl)) {
                    PriceDetail priceDetail = JSON.toJavaObject(detailObj, PriceDetail.class);
                    group.setPriceDetail(priceDetail);
                } else if (TextUtils.equals(group.getType(), URL)) {
                    // url and backCash items both store detail.url in the same url field.
                    group.setUrl(detailObj.getString("url"));
                } else if (TextUtils.equals(group.getType(), BACKCASH)) {
                    group.setUrl(detailObj.getString("url"));
                } else if (TextUtils.equals(group.getType(), WINDOW)) {
                    group.setWindow_detail(detailObj.getString("detail"));
                    group.setWindow_title(detailObj.getString("title"));
                } else if (TextUtils.equals(group.getType(), TEL)) {
                    group.setTel(detailObj.getString("tel"));
                } else if (TextUtils.equals(group.getType(), HOLD)) {
                } else if (TextUtils.equals(group.getType(), ADDROOM)) {
                    group.setRoomMaxNum(detailObj.getIntValue("maxNum"));
                    group.setIfCustomer(detailObj.getIntValue("ifCustomer"));
                } else if (TextUtils.equals(group.getType(), CHOICE)) {
                    if (detailObj.containsKey("choice")) {
                        // The choice array is serialized back to text and reparsed as
                        // KeyValueModel entries; tips is read separately, so either can be set
                        // without the other.
                        group.setChoice_data((ArrayList<KeyValueModel>) JSON.parseArray(detailObj.getJSONArray("choice").toString(), KeyValueModel.class));
                    }
                    if (detailObj.containsKey("tips")) {
                        group.setTips(detailObj.getString("tips"));
                    }
                } else if (TextUtils.equals(group.getType(), ACT)) {
                    // actTags is optional. When it is absent, the field stays null.
                    JSONArray actTags = detailObj.getJSONArray("actTags");
                    if (actTags != null) {
                        // Same text round trip as the choice data, mapping each tag to
                        // HotelDetailResult.ActivityTag.
                        group.setActTags((ArrayList<HotelDetailResult.ActivityTag>) JSON.parseArray(actTags.toString(), HotelDetailResult.ActivityTag.class));
                    }
                }
            }
        }

        // The note object's value and color keys feed righttext and rightcolor for every item
        // type, basic included.
        JSONObject noteObj = item.getJSONObject("note");
        if (noteObj != null) {
            group.setRighttext(noteObj.getString("value"));
            group.setRightcolor(noteObj.getString("color"));
        }
        return group;
    }

    public static OrderFormItem fromJson(JSONObject obj) {
        return null;
    }

    public String getRighttext() {
        return righttext;
    }

    public void setRighttext(String righttext) {
        this.righttext = righttext;
    }

    public String getRightcolor() {
        return rightcolor;
    }

    public void setRightcolor(String rightcolor) {
        this.rightcolor = rightcolor;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
