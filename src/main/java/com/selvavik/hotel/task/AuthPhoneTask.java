/*
 * Task that logs a user in through InmallProtocol's phone auth calls, choosing one of two request
 * forms and storing the returned token in Constants on success. Each constructor fills only some
 * fields. Fields no constructor sets stay null, except authcode and alipayUserId, which start
 * empty, and isEnterprise, which starts at 0.
 */
package com.selvavik.hotel.task;

import android.content.Context;
import android.text.TextUtils;

import com.selvavik.hotel.data.Constants;
import com.selvavik.hotel.model.UserAuthResult;
import com.selvavik.hotel.protocol.InmallProtocol;

/**
 * 手机号认证
 */
public class AuthPhoneTask extends InnmallTask<UserAuthResult> {
	int isEnterprise;
	String username;
	String password;
	String authcode = "";
	String alipayUserId ="";
	String authtype;
	String openId;
	String type;
	String gstname;
	String code;
	/**
	 * Named values a caller can pass as authtype.
	 */
	public static final String AUTHTYPE_PASSWORD = "password";
	public static final String AUTHTYPE_AUTHCODE = "authcode";
	public AuthPhoneTask(Context context, String username, String password) {
		super(context);
		this.username = username;
		this.password = password;
	}
	public AuthPhoneTask(Context context, String username, String password, int isEnterprise) {
		super(context);
		this.username = username;
		this.password = password;
		this.isEnterprise = isEnterprise;
	}

	public AuthPhoneTask(Context context, String username, String password, int isEnterprise, String authcode, String alipayUserId) {
		super(context);
		this.username = username;
		this.password = password;
		this.isEnterprise = isEnterprise;
		this.authcode = authcode;
		this.alipayUserId = alipayUserId;
	}
	
	public AuthPhoneTask(Context context, String username, String password, int isEnterprise, String authtype, String authcode, String alipayUserId) {
        super(context);
        this.username = username;
        this.password = password;
        this.isEnterprise = isEnterprise;
        this.authcode = authcode;
        this.alipayUserId = alipayUserId;
        this.authtype = authtype;
    } 
	
	public AuthPhoneTask(Context context, String username, String password, String authtype, String openId, int isEnterprise) {
        super(context);
        this.username = username;
        this.password = password;
        this.authcode = authcode;
        this.authtype = authtype; 
        this.openId = openId;
        this.isEnterprise = isEnterprise;
    }
	
	/**
	 * The only constructor that sets type, so only it can reach the branch for type 9, which sends
	 * code and gstname.
	 */
	public AuthPhoneTask(Context context, String username, String password, String type, String gstname, String code) {
        super(context);
        this.username = username;
        this.password = password;
        this.type =type;
        this.gstname = gstname;
        this.code = code;
    }
	
	@Override
	protected UserAuthResult onTaskLoading() throws Exception {
	    UserAuthResult authResult;
	    // TextUtils.equals accepts a null type, which the other constructors leave in place, so
	    // those calls go to the second request form.
	    if (TextUtils.equals("9", this.type)) {
	        authResult = InmallProtocol.authPhone(username, password, type, code, gstname);
	    } else {
	        authResult = InmallProtocol.authPhone(username, password, isEnterprise, authtype, authcode, alipayUserId,openId);
	    }
		// The token is saved only for stat 1 with a non-empty token; the result is returned either
		// way.
		if (authResult != null && authResult.getStat() == 1 && !TextUtils.isEmpty(authResult.getToken())) {
			Constants.setToken(authResult.getToken());
		}
		return authResult;
	}
}
