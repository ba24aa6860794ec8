// Stand-in for Ping++'s one-step payment result callback (com.pingplusplus.libone).
package com.pingplusplus.libone;

import android.content.Intent;

public interface PayResultCallBack {

	/** data holds "code": 1 paid, 0 cancelled, -1 failed. */
	void getPayResult(Intent data);
}
