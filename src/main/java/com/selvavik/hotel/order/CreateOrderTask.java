/*
 * Submits a new order as a background task and returns the creation result. onTaskLoading picks
 * one of two protocol calls. When the order carries activity tags, they are first turned into a
 * JSON array and sent with the order. Otherwise the order goes alone.
 */
package com.selvavik.hotel.order;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvavik.hotel.model.Order;
import com.selvavik.hotel.model.OrderCreateInfo;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.protocol.model.HotelDetailResult;
import com.selvavik.hotel.task.InnmallTask;
import com.selvavik.hotel.utility.Util;

import java.util.ArrayList;

public class CreateOrderTask extends InnmallTask<OrderCreateInfo> {
    Order order;

    public CreateOrderTask(Context context, String progressDialogMsg, Order order) {
        super(context, progressDialogMsg);
        this.order = order;
    }

    @Override
    protected OrderCreateInfo onTaskLoading() throws Exception {
        // A size above zero selects the call that also sends the tags; otherwise the plain
        // creation call is used.
        if (Util.getListSize(order.getActivityTags()) > 0) {
            return InmallProtocol.orderCreate(order, actTags2JsonArray(order.getActivityTags()));
        } else {
            return InmallProtocol.orderCreate(order);
        }
    }

    /**
     * Converts the room package information list to a JSONArray.
     */
    private JSONArray actTags2JsonArray(ArrayList<HotelDetailResult.ActivityTag> actTags) {
        // onTaskLoading only calls this after finding at least one tag, so the null return is not
        // reached from there.
        if (Util.getListSize(actTags) == 0)
            return null;
        // Each tag becomes one JSON object holding the fields copied below, kept in list order;
        // three tags give an array of three objects.
        JSONArray pkgJsonArray = new JSONArray();
        for (HotelDetailResult.ActivityTag activityTag : actTags) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("status", activityTag.status);
            jsonObject.put("title", activityTag.title);
            jsonObject.put("tagType", activityTag.tagType);
            jsonObject.put("tagPackage", activityTag.tagPackage);
            jsonObject.put("tag", activityTag.tag);
            jsonObject.put("theme", activityTag.theme);
            jsonObject.put("tagPickup", activityTag.tagPickup);
            jsonObject.put("activityLogo", activityTag.activityLogo);
            jsonObject.put("tagCustom", activityTag.tagCustom);
            jsonObject.put("tagBreakfast", activityTag.tagBreakfast);
            jsonObject.put("offlineStr", activityTag.offlineStr);
            jsonObject.put("onlineStr", activityTag.onlineStr);
            jsonObject.put("tagid", activityTag.tagid);
            pkgJsonArray.add(jsonObject);
        }
        return pkgJsonArray;
    }
}
