/*
 * Builds a BillingListModel from a paged billing response: the "contentList" array becomes Billing
 * objects and the paging fields are copied as strings.
 */
package com.selvavik.hotel.protocol.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvavik.hotel.model.Billing;
import com.selvavik.hotel.model.BillingListModel;

public class BalanceListParser extends AbstractJsonParser {

	@Override
	protected BillingListModel parseInner(JSONObject result) throws Exception {
		BillingListModel model = new BillingListModel();
		if (result != null) {
			JSONArray jarr = result.getJSONArray("contentList");
			// Without a "contentList" array the billings stay unset, while the paging fields are
			// still read.
			if(jarr!=null){
				model.setBillings(JSON.parseArray(jarr.toJSONString(), Billing.class));
			}
			// Paging values go through getStrInJobj, so a missing key gives null and a literal
			// "null" gives an empty string.
			model.setPageCount(AbstractJsonParser.getStrInJobj(result, "pageIndex"));
			model.setPageSize(AbstractJsonParser.getStrInJobj(result, "pageSize"));
			model.setPageCount(AbstractJsonParser.getStrInJobj(result, "pageCount"));
			model.setTotalCount(AbstractJsonParser.getStrInJobj(result, "totalCount"));
		}
		return model;
	}
}
