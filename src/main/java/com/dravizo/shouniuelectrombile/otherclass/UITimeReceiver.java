package com.dravizo.shouniuelectrombile.otherclass;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The receiver type MainActivity keeps a field of. Nothing registers it, so it takes no action.
 */
public class UITimeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
