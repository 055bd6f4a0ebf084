/*
 * Binds a hotel membership card by reading the member's details from the session for one brand and
 * sending them to the server in a single cardBind call. The constructor reads all session values
 * up front, so the request carries the values present when the task was built, not when it runs.
 * onTaskLoading only delegates to doBind, which can also be called directly.
 */
package com.selvavik.hotel.task;

import android.content.Context;
import android.text.TextUtils;

import com.selvavik.hotel.model.HotelCard;
import com.selvavik.hotel.protocol.InmallProtocol;
import com.selvavik.hotel.tinker.util.InnmallAppContext;
import com.selvavik.hotel.webhacker.TypeUtils;
import com.selvavik.hotel.webhacker.WebSession;

/**
 * @Title:BindHotelCardTask
 * @Description:绑定会员卡
 */
public class BindHotelCardTask extends InnmallTask<HotelCard> {

    String brandType;
    String cardNo;
    String cardName;
    String userName;
    String mobile;
    String userpoint;
    String name;
    String idcard;
    String email;

  public BindHotelCardTask(Context c, String brandType, String message) {
        super(c, message);
        this.brandType = brandType;
        // With a null or empty brandType no session is read, so every card field stays null and
        // cardBind receives nulls.
        if (!TextUtils.isEmpty(brandType)) {
            // The brand string is mapped to the numeric type that selects which WebSession
            // instance holds this member's values.
            int type = TypeUtils.hotelGroupTotype(brandType);
            cardName = WebSession.getInstance(InnmallAppContext.context, type).getValue("session.userrank");
            userName = WebSession.getInstance(InnmallAppContext.context, type).getValue("username");
            cardNo = WebSession.getInstance(InnmallAppContext.context, type).getValue("session.cardno");
            mobile = WebSession.getInstance(InnmallAppContext.context, type).getValue( "session.mobile");
            userpoint = WebSession.getInstance(InnmallAppContext.context, type).getValue("session.userpoint");
            name = WebSession.getInstance(InnmallAppContext.context, type).getValue("session.name");
            idcard = WebSession.getInstance(InnmallAppContext.context, type).getValue("session.idcard");
            email = WebSession.getInstance(InnmallAppContext.context, type).getValue( "session.email");
        }
    }

  /**
   * Passes an empty message to the main constructor.
   */
  public BindHotelCardTask(Context c, String brandType) {
        this(c, brandType, "");
    }

    @Override
    protected HotelCard onTaskLoading() throws Exception {
        return doBind();
    }

    public HotelCard doBind() throws Exception {
        return InmallProtocol.cardBind(brandType, userName, cardNo, cardName, mobile, userpoint, name, idcard, email);
    }
}
