// Stand-in for the display settings of Ping++'s one-step payment (com.pingplusplus.libone).
// The app sets them; the stand-in PaymentActivity shows no channel list, so they are only kept.
package com.pingplusplus.libone;

public class PingppOnePayment {

	public static boolean SHOW_CHANNEL_WECHAT = false;
	public static boolean SHOW_CHANNEL_ALIPAY = false;
	public static int CHANNEL_ALIPAY_INDEX = 0;
	public static int CHANNEL_WECHAT_INDEX = 0;
	public static String CONTENT_TYPE = "application/x-www-form-urlencoded";
}
