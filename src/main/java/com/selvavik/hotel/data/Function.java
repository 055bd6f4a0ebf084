/*
 * Feature switches: the final flags are fixed at compile time, and non-final ones such as HOTPATCH
 * can change at runtime.
 */
package com.selvavik.hotel.data;

/**
 * 用户功能的开启和关闭
 */

public class Function {

	public static final boolean MEIZU = false;


	/**
	 * 订单支付开关
	 */
	public static final boolean PAYORDER = true;


	/**
	 * 热更新开关
	 */
	public static boolean HOTPATCH = true;





    public static boolean CLOSE_ENCRYPT = false;

}
