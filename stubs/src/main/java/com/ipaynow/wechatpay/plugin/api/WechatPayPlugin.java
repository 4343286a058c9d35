// Stand-in for iPaynow's WeChat pay SDK, which no registry serves: it takes no money and answers
// every pay with respCode "02" (not paid) unless a test sets respCode.
package com.ipaynow.wechatpay.plugin.api;

import android.app.Activity;

import com.ipaynow.wechatpay.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.wechatpay.plugin.manager.route.impl.ReceivePayResult;

public class WechatPayPlugin {
	public static String respCode = "02";
	static final WechatPayPlugin instance = new WechatPayPlugin();
	ReceivePayResult receiver;

	public static WechatPayPlugin getInstance() {
		return instance;
	}

	public WechatPayPlugin init(Activity act) {
		return this;
	}

	public WechatPayPlugin setCallResultReceiver(ReceivePayResult receiver) {
		this.receiver = receiver;
		return this;
	}

	public void pay(String paycode) {
		ResponseParams params = new ResponseParams();
		params.respCode = respCode;
		params.errorCode = "00".equals(respCode) ? "" : "STAND_IN";
		params.respMsg = "stand-in, " + ("00".equals(respCode) ? "paid: " : "not paid: ") + paycode;
		receiver.onIpaynowTransResult(params);
	}
}
