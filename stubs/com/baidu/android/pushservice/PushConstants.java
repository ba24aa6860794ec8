// Stand-in for the Baidu Cloud Push SDK's constants (com.baidu.android.pushservice.PushConstants).
package com.baidu.android.pushservice;

public class PushConstants {

	public static final int LOGIN_TYPE_API_KEY = 0;
}
