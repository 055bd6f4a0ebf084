/*
 * Parses the hotel filter response and holds its filter groups. FunnelParser reads the whole
 * stream as JSON, copies stat and msg, then walks the result object. It maps the keys price,
 * roomType, service, brand and preferentialType to type codes and skips all other keys. Each group
 * becomes a Condition keyed by its code in an insertion-ordered map. Each option in a group's
 * condition array becomes a FunnelItem stamped with the same code, and that code later decides
 * multi-choice and equality.
 */
package com.selvavik.hotel.model;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvavik.hotel.protocol.parser.Parser;
import com.selvavik.hotel.utility.Util;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class FunnelForm extends BaseModel {
    /**
     * These codes are both the keys of contitions and the type stamped on every FunnelItem. No
     * code 4 is defined here, so preferentialType maps to 5.
     */
    public static final int PRICE = 0;
    public static final int ROOMTYPE = 1;
    public static final int SERVICE = 2;
    public static final int BRAND = 3;
    public static final int CHEAPTYPE = 5;

    public static class FunnelParser implements Parser {

        @Override
        public FunnelForm parse(InputStream stream) throws Exception {
            String json = Util.streamToString(stream);
            JSONObject contentJo = JSON.parseObject(json);

            FunnelForm funnelForm = new FunnelForm();
            // stat and msg are copied even when result is missing; in that case contitions is left
            // null.
            JSONObject resultJson = contentJo.getJSONObject("result");
            funnelForm.setStat(contentJo.getIntValue("stat"));
            funnelForm.setMsg(contentJo.getString("msg"));
            if (resultJson != null) {
                LinkedHashMap<Integer, FunnelForm.Condition> funnelFormConditionMap;
                // The LinkedHashMap keeps groups in the order that resultJson.keySet() yields
                // them. Each known key maps to a distinct code, so no group overwrites another.
                funnelFormConditionMap = new LinkedHashMap<Integer, FunnelForm.Condition>(4);
                for (String s : resultJson.keySet()) {
                    int type; // 0:price, 1:roomtype, 2:service, 3:brand, 5:preferentialType
                    // Any key outside the five known names reaches the continue and is dropped, so
                    // a "distance" key would produce no group.
                    if (TextUtils.equals("price", s)) {
                        type = PRICE;
                    } else if (TextUtils.equals("roomType", s)) {
                        type = ROOMTYPE;
                    } else if (TextUtils.equals("service", s)) {
                        type = SERVICE;
                    } else if (TextUtils.equals("brand", s)) {
                        type = BRAND;
                    } else if (TextUtils.equals("preferentialType", s)) {
                        type = CHEAPTYPE;
                    } else { continue; }
                    JSONObject funnelFormObjJo = resultJson.getJSONObject(s);
                    // If a known key holds null, that whole group is skipped and gets no map
                    // entry.
                    if (funnelFormObjJo != null) {
                        FunnelForm.Condition condition = new FunnelForm.Condition();
                        condition.setTitle(funnelFormObjJo.getString("title"));
                        condition.setNormalicon(funnelFormObjJo.getString("normalicon"));
                        condition.setClickicon(funnelFormObjJo.getString("clickicon"));
                        JSONArray conditionArray = funnelFormObjJo.getJSONArray("condition");
                        {
                            // A missing or empty condition array leaves the Condition's item list
                            // null. The group is still added with its title and icons.
                            if (conditionArray != null && conditionArray.size() > 0) {
                                int startCount = conditionArray.size();
                                ArrayList<FunnelItem> items = new ArrayList<FunnelItem>(startCount);
                                for (int k = 0; k < startCount; k++) {
                                    JSONObject item = conditionArray.getJSONObject(k);
                                    FunnelItem it = new FunnelItem();
                                    it.setKey(item.getString("key"));
                                    it.setValue(item.getString("value"));
                                    it.setIcon(item.getString("icon"));
                                    // The item's "type" string goes into hotelType, which is
                                    // separate from the int type set on the next line from the
                                    // group code.
                                    it.setHotelType(item.getString("type"));
                                    it.setType(type);
                                    items.add(it);
                                }
                                condition.setCondition(items);
                            }
                        }
                        condition.setType(type);
                        funnelFormConditionMap.put(type, condition);
                    }
                }
                funnelForm.setContitions(funnelFormConditionMap);
            }
            return funnelForm;
        }
    }

    /**
     * A single filter group. FunnelParser never fills hotelBrand, so it is non-null only after
     * setHotelBrand is called. The getter returns it typed as a HashMap.
     */
    public static class Condition implements InnModel {
        private String title;
        private String clickicon;
        private String normalicon;
        private ArrayList<FunnelItem> condition;
        private LinkedHashMap<String, ArrayList<FunnelItem>> hotelBrand;

        public HashMap<String, ArrayList<FunnelItem>> getHotelBrand() {
            return hotelBrand;
        }

        public void setHotelBrand(LinkedHashMap<String, ArrayList<FunnelItem>> hotelBrand) {
            this.hotelBrand = hotelBrand;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        private int type;

        public ArrayList<FunnelItem> getCondition() {
            return condition;
        }

        public void setCondition(ArrayList<FunnelItem> condition) {
            this.condition = condition;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }


        public String getNormalicon() {
            return normalicon;
        }

        public void setNormalicon(String normalicon) {
            this.normalicon = normalicon;
        }

        public String getClickicon() {
            return clickicon;
        }

        public void setClickicon(String clickicon) {
            this.clickicon = clickicon;
        }
    }

    public static class FunnelItem implements InnModel {
        private String key;
        private String value;
        private int type;
        private String hotelType;
        private String icon;

        public String getHotelType() {
            return hotelType;
        }

        public void setHotelType(String hotelType) {
            this.hotelType = hotelType;
        }

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        /**
         * Of the defined codes, only PRICE returns false. An item whose type was never set keeps
         * 0, so it also reads as PRICE and is single-choice.
         */
        public boolean allowMutiChoise() { // 允许复选
            return type == SERVICE || type == BRAND || type == ROOMTYPE || type == CHEAPTYPE;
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

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        /**
         * Two items are equal when their type, key and value match; icon and hotelType are
         * ignored. This lets the same option parsed from two responses compare equal in list
         * lookups. Anything that is not a FunnelItem falls back to Object identity.
         */
        @Override
        public boolean equals(Object o) {
            if (o != null && o instanceof FunnelItem) {
                FunnelItem funnelItem = (FunnelItem) o;
                return funnelItem.getType() == getType() && TextUtils.equals(funnelItem.getKey(), getKey()) && TextUtils.equals(funnelItem.getValue(), getValue());
            } else {
                return super.equals(o);
            }
        }
    }

    /**
     * Keyed by type code. It stays null until setContitions is called, which happens only when the
     * response has a result object.
     */
    private LinkedHashMap<Integer, Condition> contitions;

    public LinkedHashMap<Integer, FunnelForm.Condition> getContitions() {
        return contitions;
    }

    public void setContitions(LinkedHashMap<Integer, FunnelForm.Condition> contitions) {
        this.contitions = contitions;
    }
}
