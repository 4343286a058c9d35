/*
 * Sends a plugin's answer to UP: reply must be a Handler; ret becomes what, result obj.
 */
package com.eq4096.up.core;

import android.os.Handler;

public class service_callback {
	public static void callback(Object reply, String result, int ret) {
		Handler handler = (Handler) reply;
		handler.sendMessage(handler.obtainMessage(ret, result));
	}
}
