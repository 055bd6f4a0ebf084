/*
 * Converts an invite-card response into an InviteResult. It holds a Descriptions object with the
 * description strings and a list of InviteCards, one per cards entry, each copied field by field.
 * With non-null input, both descriptions and cards are assigned even when their arrays are empty
 * or missing. A null input returns an InviteResult with neither of them set.
 */
package com.selvavik.hotel.protocol.parser;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvavik.hotel.model.BaseModel;
import com.selvavik.hotel.model.InviteResult;
import com.selvavik.hotel.utility.Util;

import java.util.ArrayList;

public class InviteCardParser extends AbstractJsonParser
{

    @Override
    protected BaseModel parseInner( JSONObject jObj ) throws Exception
    {
        InviteResult model = new InviteResult();
        if ( jObj != null )
        {
            JSONArray descriptions = jObj.getJSONArray( "descriptions" );
            InviteResult.Descriptions descModel = new InviteResult.Descriptions();
            int descLength = Util.getListSize( descriptions );
            // When Util.getListSize reports zero, descs keeps the Descriptions default instead of
            // being set to an empty list.
            if ( descLength > 0 )
            {
                ArrayList < String > descs = new ArrayList < String >( descLength );
                for ( int i = 0; i < descLength; i++ )
                    descs.add( descriptions.getString( i ) );
                descModel.descs = descs;
            }
            model.descriptions = descModel;
            JSONArray cards = jObj.getJSONArray( "cards" );
            int cardsLength = Util.getListSize( cards );
            // The list is created before the length check, so model.cards is a list, possibly
            // empty, whenever jObj is non-null.
            ArrayList < InviteResult.InviteCards > cardsModel = new ArrayList < InviteResult.InviteCards >();
            if ( cardsLength > 0 )
            {
                for ( int j = 0; j < cardsLength; j++ )
                {
                    InviteResult.InviteCards card = new InviteResult.InviteCards();
                    JSONObject cardsJObj = cards.getJSONObject( j );
                    // Each card field is the raw string from fastjson getString, which gives null
                    // for a missing key, so any of these fields can be null.
                    card.accept_begin = cardsJObj.getString( "accept_begin" );
                    card.accept_end = cardsJObj.getString( "accept_end" );
                    card.cardno = cardsJObj.getString( "cardno" );
                    card.cardUrl = cardsJObj.getString( "cardUrl" );
                    card.invite_code = cardsJObj.getString( "invite_code" );
                    card.num = cardsJObj.getString( "num" );
                    card.totalnum = cardsJObj.getString( "totalnum" );
                    card.remarks = cardsJObj.getString( "remarks" );
                    card.typedes = cardsJObj.getString( "typedes" );
                    card.type = cardsJObj.getString( "type" );
                    card.typeUrl = cardsJObj.getString( "typeUrl" );
                    card.remarksColor = cardsJObj.getString( "remarksColor" );
                    card.stampUrl = cardsJObj.getString( "stampUrl" );
                    cardsModel.add( card );
                }

            }
            model.cards = cardsModel;
        }
        return model;
    }

}
