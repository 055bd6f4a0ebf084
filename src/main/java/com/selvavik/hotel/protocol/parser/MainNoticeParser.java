/*
 * Reads the home-screen notice response into a MainNotice. The sections hpPics, appconfig,
 * actList, activitys, hitRecommend and orderDetail are each optional. When its key exists, a
 * section is turned back into JSON text and bound by fastjson to its MainNotice nested class;
 * otherwise it stays at its default. The show block is assembled by hand, and its oneOrder is
 * passed to Order.fromJson. A null input returns an empty MainNotice.
 */
package com.selvavik.hotel.protocol.parser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.model.MainNotice;
import com.selvavik.hotel.model.Order;

import java.util.ArrayList;

public class MainNoticeParser extends AbstractJsonParser
{

    @Override
    protected BaseModel parseInner( JSONObject jObj ) throws Exception
    {
        MainNotice model = new MainNotice();
        if ( null != jObj )
        {
            if ( jObj.containsKey( "hpPics" ) )
            {
                ArrayList < MainNotice.HpPic > hpPics = null;
                // fastjson getString on a nested array returns its JSON text, which parseArray
                // then binds to the target class.
                String hpPic = jObj.getString( "hpPics" );
                // The cast assumes fastjson hands back an ArrayList; any other List type would
                // throw ClassCastException here.
                hpPics = ( ArrayList < MainNotice.HpPic > ) JSON.parseArray( hpPic, MainNotice.HpPic.class );
                model.hpPics = hpPics;
            }
            if ( jObj.containsKey( "appconfig" ) )
            {
                MainNotice.AppConfig appConfig = null;
                String strApp = jObj.getString( "appconfig" );
                appConfig = JSON.parseObject( strApp, MainNotice.AppConfig.class );
                model.appconfig = appConfig;
            }
            if ( jObj.containsKey( "actList" ) )
            {
                ArrayList < MainNotice.ActItems > actItems = null;
                String strac = jObj.getString( "actList" );
                actItems = ( ArrayList < MainNotice.ActItems > ) JSON.parseArray( strac, MainNotice.ActItems.class );
                model.actList = actItems;
            }
            if ( jObj.containsKey( "activitys" ) )
            {
                ArrayList < MainNotice.Activity > activitys = null;
                String strac2 = jObj.getString( "activitys" );
                activitys = ( ArrayList < MainNotice.Activity > ) JSON.parseArray( strac2, MainNotice.Activity.class );
                model.activitys = activitys;
            }
            if ( jObj.containsKey( "hitRecommend" ) )
            {
                ArrayList < MainNotice.HitRecommend > hitRecommend = null;
                String strhitRecommend = jObj.getString( "hitRecommend" );
                hitRecommend = ( ArrayList < MainNotice.HitRecommend > ) JSON.parseArray( strhitRecommend,
                        MainNotice.HitRecommend.class );
                model.hitRecommend = hitRecommend;
            }
            // getIntValue gives 0 when maxRecommendNum is missing, while the string fields below
            // become null.
            model.maxRecommendNum = jObj.getIntValue( "maxRecommendNum" );
            model.backgroundUrl = jObj.getString( "backgroundUrl" );
            model.iconUrl = jObj.getString( "iconUrl" );
            model.title = jObj.getString( "title" );
            model.tips = jObj.getString( "tips" );
            if ( jObj.containsKey( "orderDetail" ) )
            {
                String orderDetailStr = jObj.getString( "orderDetail" );
                MainNotice.OrderDetail orderDetail = JSON.parseObject( orderDetailStr, MainNotice.OrderDetail.class );
                model.orderDetail = orderDetail;
            }
            if ( jObj.containsKey( "show" ) )
            {
                JSONObject showJobj = jObj.getJSONObject( "show" );
                MainNotice.ShowModel smodel = new MainNotice.ShowModel();
                // showContent also defaults to 0 when it is absent.
                smodel.showContent = showJobj.getIntValue( "showContent" );
                if ( showJobj.containsKey( "hotelCount" ) )
                {
                    // hotelCount and manyOrder are both bound to the same ShowContent class, so
                    // they share one field layout.
                    smodel.hotelCount = JSON.toJavaObject( showJobj.getJSONObject( "hotelCount" ),
                            MainNotice.ShowContent.class );
                }
                if ( showJobj.containsKey( "manyOrder" ) )
                {
                    smodel.manyOrder = JSON.toJavaObject( showJobj.getJSONObject( "manyOrder" ),
                            MainNotice.ShowContent.class );
                }
                if ( showJobj.containsKey( "oneOrder" ) )
                {
                    // oneOrder goes through Order.fromJson, the same converter OrderListParser
                    // uses, rather than plain bean binding.
                    smodel.oneOrder = Order.fromJson( showJobj.getJSONObject( "oneOrder" ) );
                }
                model.show = smodel;
            }
            //订单+1标记
            if ( jObj.containsKey( "orderListBadge" ) )
                model.orderListBadge = jObj.getInteger( "orderListBadge" );
        }
        return model;
    }
}
