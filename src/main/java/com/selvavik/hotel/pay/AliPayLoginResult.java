/*
 * Holds the two values an Alipay authorisation hands back; both are set once in the constructor
 * and only read afterwards.
 */
package com.selvavik.hotel.pay;

/**
 * 支付宝授权结果: the auth code and the Alipay user id it was granted for.
 */
public class AliPayLoginResult {

	private String auth_code;
	private String alipay_user_id;

	public AliPayLoginResult(String auth_code, String alipay_user_id) {
		this.auth_code = auth_code;
		this.alipay_user_id = alipay_user_id;
	}

	public String getAuth_code() {
		return auth_code;
	}

	public String getAlipay_user_id() {
		return alipay_user_id;
	}
}
