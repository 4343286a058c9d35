// Stand-in for UnionPay's Android pay SDK, which no registry serves: it takes no money.
// startPay opens PayScreen, which answers unpaid ("cancel") unless a test sets result.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {
	public static String result = "cancel";

	public static void startPay(Activity act, String spId, String sysProvider, String paycode, String mode) {
		act.startActivityForResult(new Intent(act, PayScreen.class).putExtra("paycode", paycode).putExtra("mode", mode), 10);
	}
}
