/*
 * Brand filter section parsed from a server response: a title, an icon, a type and a list of brand
 * items. BraParser reads the whole stream, copies stat and msg from the top level, and then fills
 * the title, icon and items from result.brand. The parser always sets the type to 3 and copies it
 * onto every item, so each item keeps the type of its section.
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

public class BraForm extends BaseModel{

    private String title;//品牌标题
	private String normalicon;//品牌标题icon
	private int type;

    private ArrayList<BraItem> condition;//品牌列表

	public ArrayList<BraItem> getCondition() {
		return condition;
	}

	public void setCondition(ArrayList<BraItem> condition) {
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

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

    public static  class BraItem implements InnModel {
		private String key,value,icon;
		private int type;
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
		public String getIcon() {
			return icon;
		}
		public void setIcon(String icon) {
			this.icon = icon;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		@Override
		public boolean equals(Object o) {
			// Items with equal key, value and icon are equal whatever their type. TextUtils.equals
			// treats two nulls as equal, so two items with key a, value b and no icon match.
			if(o!=null&&o instanceof BraItem){
				BraItem braItem=(BraItem)o;
				return TextUtils.equals(braItem.getKey(),getKey())
						&&TextUtils.equals(braItem.getValue(), getValue())
						&&TextUtils.equals(braItem.getIcon(),getIcon());
			}
			// An argument that is not a BraItem falls back to the identity comparison from Object.
			return super.equals(o);
		}
	}

    public static class BraParser implements Parser {

        @Override
        public BraForm parse(InputStream inputStream) throws Exception {
            String s = Util.streamToString(inputStream);
            JSONObject jsonObj = JSON.parseObject(s);
            BraForm braForm = new BraForm();
            JSONObject result=jsonObj.getJSONObject("result");
            // getIntValue gives 0 when stat is missing.
            braForm.setStat(jsonObj.getIntValue("stat"));
            braForm.setMsg(jsonObj.getString("msg"));
            // Without result or brand, only stat and msg are set and condition stays null.
            if(result != null) {
                JSONObject brand = result.getJSONObject("brand");
                if (brand != null) {
                    braForm.setTitle(brand.getString("title"));
                    braForm.setNormalicon(brand.getString("normalicon"));
					braForm.setType(3);
					JSONArray condition = brand.getJSONArray("condition");
					// An absent or empty condition array leaves condition null, not an empty list.
					if (condition != null && condition.size() > 0) {
						int bsize=condition.size();
						ArrayList<BraItem> braItems = new ArrayList<BraItem>(bsize);
						for (int i = 0; i < bsize; i++) {
							JSONObject obj = condition.getJSONObject(i);
							BraItem braItem = new BraItem();
							braItem.setKey(obj.getString("key"));
							braItem.setValue(obj.getString("value"));
							braItem.setIcon(obj.getString("icon"));
							braItem.setType(braForm.getType());
							braItems.add(braItem);
						}
						braForm.setCondition(braItems);
					}
                }
            }
            return braForm;
        }
    }
}
