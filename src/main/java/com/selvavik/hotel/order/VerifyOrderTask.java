/*
 * Background task that asks the server to verify an order and yields the OrderVerifyInfo that
 * OrderUtil.fillVerifyInfo copies into an Order. Activity tags come either from the order itself
 * or from the caller. When the tag list is non-empty, they are serialized to a JSON array and sent
 * with the order; otherwise the plain verify call is used.
 */
package com.selvavik.hotel.order;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvavik.hotel.model.Order;
import com.selvavik.hotel.model.OrderVerifyInfo;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.protocol.model.HotelDetailResult;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.utility.Util;

import java.util.ArrayList;

/**
 * 订单确认
 *
 */
public class VerifyOrderTask extends InnmallTask<OrderVerifyInfo> {
	Order order;
	ArrayList<HotelDetailResult.ActivityTag> actTags;
	
	/**
	 * The order must be non-null, since its tags are read here, at construction time, not when the
	 * task runs.
	 */
	public VerifyOrderTask(Context context, String checkIn, Order orderContractor) {
		super(context,checkIn);
		this.order = orderContractor;
		this.actTags = orderContractor.getActivityTags();
	}

    public VerifyOrderTask(Context context, String checkIn, Order order, ArrayList<HotelDetailResult.ActivityTag> actTags) {
		super(context,checkIn);
		this.order = order;
		this.actTags = actTags;
	}
	@Override
	protected OrderVerifyInfo onTaskLoading() throws Exception {

        // Only a non-empty tag list takes the tagged call, so actTags2JsonArray is never reached
        // with an empty list from here.
        if (Util.getListSize(actTags) > 0) {
            return InmallProtocol.orderVerify(order, actTags2JsonArray(actTags));
        }
		return InmallProtocol.orderVerify(order);
	}


	/**
	 * Builds one JSON object per tag with thirteen keys named after the tag fields. The keys are
	 * what the server receives, so renaming one changes the request payload. Returns null for an
	 * empty list.
	 */
	private JSONArray actTags2JsonArray(ArrayList<HotelDetailResult.ActivityTag> actTags) {
	    if (Util.getListSize(actTags) == 0) {
	        return null;
	    }
	    JSONArray array = new JSONArray();
	    JSONObject obj = null;
	    for(HotelDetailResult.ActivityTag actTag : actTags) {
	        obj = new JSONObject();
	        obj.put("status", actTag.status);
	        obj.put("title",actTag.title);
	        obj.put("tagType",actTag.tagType);	       
	        obj.put("tagPackage",actTag.tagPackage);	      
	        obj.put("tag",actTag.tag);	       
	        obj.put("theme",actTag.theme);	     
	        obj.put("tagPickup",actTag.tagPickup);	        
	        obj.put("activityLogo",actTag.activityLogo);	       
	        obj.put("tagCustom",actTag.tagCustom);	        
	        obj.put("tagBreakfast",actTag.tagBreakfast);	       
	        obj.put("offlineStr",actTag.offlineStr);	      
	        obj.put("onlineStr",actTag.onlineStr);	       
	        obj.put("tagid",actTag.tagid);
	        array.add(obj);
	    }
	    return array;
	}
}
