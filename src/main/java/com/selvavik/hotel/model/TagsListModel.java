/*
 * Holds two tag lists behind getters and setters: result holds Tags, which add a card_id to the
 * kind and name of TagU, and usertags holds plain TagU.
 */
package com.selvavik.hotel.model;

import java.util.List;

public class TagsListModel extends BaseModel {

	private List<Tags> result;
	private List<TagU> usertags;

	public List<TagU> getUsertags() {
		return usertags;
	}

	public void setUsertags(List<TagU> usertags) {
		this.usertags = usertags;
	}

	public List<Tags> getResult() {
		return result;
	}

	public void setResult(List<Tags> result) {
		this.result = result;
	}

	public static class TagU implements InnModel {
		public String kind, name;

	}

	public static class Tags extends TagU {
		public String card_id;
	}
}
