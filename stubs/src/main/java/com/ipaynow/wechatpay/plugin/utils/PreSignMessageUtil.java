// Stand-in for iPaynow's order message (see WechatPayPlugin).
package com.ipaynow.wechatpay.plugin.utils;

public class PreSignMessageUtil {
	public String appId;
	public String mhtOrderName;
	public String mhtOrderType;
	public String mhtCurrencyType;
	public String mhtOrderAmt;
	public String mhtOrderDetail;
	public String mhtOrderTimeOut;
	public String mhtOrderStartTime;
	public String notifyUrl;
	public String mhtCharset;
	public String mhtReserved;
	public String mhtOrderNo;
}
