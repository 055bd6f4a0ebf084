/*
 * Fetches advertisement items for a city and area code as a raw JSON string, parses it with
 * fastjson into AdwordsData and returns only the item list.
 */
package com.selvavik.hotel.task;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.selvavik.hotel.model.AdwordsData;
import com.selvavik.hotel.protocol.InmallProtocol;

import java.util.List;

public class GetAdwordsTask extends InnmallTask<List<AdwordsData.Item>> {


    /**
     * cityCode is stored in the field named cityName and adCode in geoCode, and both go to
     * getAdwordsStr in that order.
     */
    public GetAdwordsTask(Context context, String cityCode, String adCode) {
        super(context, false);
        this.cityName = cityCode;
        this.geoCode = adCode;
    }

    String cityName;
    String geoCode;

    @Override
    protected List<AdwordsData.Item> onTaskLoading() throws Exception {
      String result   = InmallProtocol.getAdwordsStr(cityName,geoCode);
        return JSON.parseObject(result, AdwordsData.class).result.items;

    }

}
