// Stand-in for Ping++'s log switch (com.pingplusplus.android.PingppLog).
package com.pingplusplus.android;

public class PingppLog {

	/** When true, PaymentActivity logs the charge it was given. */
	public static boolean DEBUG = false;
}
