// Stand-in for iPaynow's pay answer (see WechatPayPlugin).
package com.ipaynow.wechatpay.plugin.manager.route.dto;

public class ResponseParams {
	public String respCode;
	public String errorCode;
	public String respMsg;
}
