/*
 * Connects JSON payment requests to the WechatPayPlugin SDK. The constructor and onResume schedule
 * SDK setup on the UI thread of UP.act and record the outcome as "wechat_init" in service.config.
 * exec stores the request and reply handle, then for method "pay" passes data.paycode to the SDK.
 * A result from the SDK receiver or from onActivityResult is written into that request as
 * "pay_result" with ret 0 or -2 and sent through service_callback. onDestroy clears the init flag
 * so the next onResume sets up again.
 */
package com.eq4096.up.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;

import com.eq4096.up.core.IPlugin;
import com.eq4096.up.core.UP;
import com.eq4096.up.core.service;
import com.eq4096.up.core.service_callback;
import com.eq4096.up.debug.debug;
import com.ipaynow.wechatpay.plugin.api.WechatPayPlugin;
import com.ipaynow.wechatpay.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.wechatpay.plugin.manager.route.impl.ReceivePayResult;
import com.ipaynow.wechatpay.plugin.utils.PreSignMessageUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeChatPlugin implements IPlugin {
    WechatPayPlugin wechatPayPlugin;  //微信支付插件
    String info;

    /**
     * 0 until init_sdk completes, 1 afterwards; always mirrored into service.config under
     * "wechat_init".
     */
    int setup_ok = 0;
    JSONObject config = null;

    /**
     * reply and src hold the latest exec request for onActivityResult; a second exec before a
     * result replaces them.
     */
    public Object reply;
    public JSONObject src;

    public WeChatPlugin() {
        init();
    }

    /**
     * Publishes 0 first, so if parsing "wechat_params" or SDK init throws, "wechat_init" stays 0;
     * 1 is published only after both steps succeed.
     */
    void init_sdk(Activity act) throws Exception {
        String in = service.config.getString("wechat_params");
        setup_ok = 0;
        service.config.put("wechat_init", setup_ok);
        config = new JSONObject(in);
        wechatPayPlugin = WechatPayPlugin.getInstance().init(act); //WechatPayPlugin初始化。
        setup_ok = 1;
        service.config.put("wechat_init", setup_ok);
    }

    public void init() {
        try {
            setup_ok = 0;
            // With no activity nothing is scheduled and setup_ok stays 0, so onResume retries
            // later.
            if (UP.act != null) {
                UP.act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            init_sdk(UP.act);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any setup failure resets the flag so onResume will try again.
                            setup_ok = 0;
                            try {
                                service.config.put("wechat_init", setup_ok);
                            } catch (Exception ee) {
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onNewIntent(String in, Object out) {

    }

    @Override
    public String getInfo() {
        try {
            JSONObject data = new JSONObject();
            data.put("name", "WECHAT");
            data.put("version", "0.0.1");

            JSONArray support = new JSONArray();
            support.put("pay");
            data.put("support", support);

            // If building fails, the previous info string is returned, or null on the first call.
            info = data.toString();
        } catch (Exception e) {
        }
        return info;
    }

    /**
     * Every key is read with getString, so a missing key throws JSONException; orderId fills both
     * the reserved field and the order number.
     */
    PreSignMessageUtil prePayMessage(JSONObject data) throws Exception {
        PreSignMessageUtil preSign = new PreSignMessageUtil();//实例化订单信息类

        preSign.appId = data.getString("appid");//应用ID
        preSign.mhtOrderName = data.getString("item_name");//订单名称
        preSign.mhtOrderType = data.getString("pay_type");//支付通道编码
        preSign.mhtCurrencyType = data.getString("pay_currency");//交易币种
        preSign.mhtOrderAmt = data.getString("price");//交易金额
        preSign.mhtOrderDetail = data.getString("item_desc");//订单详情
        preSign.mhtOrderTimeOut = data.getString("timeout");//超时时间
        preSign.mhtOrderStartTime = data.getString("starttime");//交易开始日期时间
        preSign.notifyUrl = data.getString("notify_url");//通知地址
        preSign.mhtCharset = "UTF-8";  //字符编码
        preSign.mhtReserved = data.getString("orderId");  //商户保留域
        preSign.mhtOrderNo = data.getString("orderId");//商户订单号
        return preSign;
    }

    @Override
    public void exec(final String srcText, final Object reply) {
        // Requires UP.act to be set; all work, including error replies, happens on the UI thread.
        UP.act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // This local and the field refer to the same object, so the callback's puts
                    // also change the field.
                    JSONObject src = new JSONObject(srcText);
                    WeChatPlugin.this.src = src;
                    WeChatPlugin.this.reply = reply;

                    //运行在UI线程中
                    //=====初始化请求数据======//
                    String method = src.getString("method");
                    debug.out("wechat exec=" + srcText);
                    // Methods other than "pay" get no reply.
                    if ("pay".equals(method)) {
                        String paycode = src.getJSONObject("data").getString("paycode");
                        // A new receiver is installed for each pay call, so only the latest
                        // request receives the SDK result.
                        wechatPayPlugin.setCallResultReceiver(new ReceivePayResult() {
                            @Override    //调起微信支付回调接口
                            public void onIpaynowTransResult(ResponseParams responseParams) {
                                try {
                                    String respCode = responseParams.respCode;    //返回码
                                    String errorCode = responseParams.errorCode;    //错误码
                                    String respMsg = responseParams.respMsg;    //返回结果
                                    src.put("method", "pay_result");
                                    //0:成功 -2:其他
                                    int ret = -2;
                                    // For example, "00" gives ret 0, while "01", "02", "03" or any
                                    // other code leaves -2. A null respCode throws and is
                                    // swallowed, so no callback is sent.
                                    if (respCode.equalsIgnoreCase("00")) {
                                        ret = 0;
                                    } else if (respCode.equalsIgnoreCase("02")) {
                                        ret = -2;
                                    } else if (respCode.equalsIgnoreCase("01")) {
                                        ret = -2;
                                    } else if (respCode.equals("03")) {
                                        ret = -2;
                                    }

                                    src.put("wechat_respCode", respCode);
                                    src.put("wechat_errorCode", errorCode);
                                    src.put("wechat_respMsg", respMsg);

                                    src.put("ret", ret);
                                    // The reply carries the whole original request plus the result
                                    // fields.
                                    service_callback.callback(reply, src.toString(), ret);
                                } catch (Exception e) {

                                }
                            }
                        }).pay(paycode);
                    }
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                        // Rebuilds the reply from the raw text; if that text is not JSON or lacks
                        // "method", this throws and no reply is sent.
                        final JSONObject ret = new JSONObject(srcText);
                        ret.getString("method");
                        ret.put("method", "pay_result");
                        ret.put("ret", -2);
                        ret.put("error", e.toString());
                        service_callback.callback(reply, ret.toString(), -2);
                    } catch (Exception ee) {
                    }
                }
            }
        });
    }

    @Override
    public void onActivityResult(String in, Object out) {
        try {
            // Expects a Message whose data bundle holds the result Intent under "data".
            Message msg = (Message) out;
            JSONObject json = new JSONObject(in);
            // Both codes are read only to require that they exist; their values are ignored.
            json.getInt("requestCode");
            json.getInt("resultCode");
            Intent data = msg.getData().getParcelable("data");
            String respCode = data.getExtras().getString("respCode");    //返回码
            String errorCode = data.getExtras().getString("errorCode");    //错误码
            String respMsg = data.getExtras().getString("respMsg");    //返回结果
            // Answers the request stored by the last exec; if none ran, src is null and the
            // exception is only printed.
            src.put("method", "pay_result");
            //0:成功 -2:其他
            int ret = -2;
            // Same mapping as the SDK receiver: only "00" yields success.
            if (respCode.equalsIgnoreCase("00")) {
                ret = 0;
            } else if (respCode.equalsIgnoreCase("02")) {
                ret = -2;
            } else if (respCode.equalsIgnoreCase("01")) {
                ret = -2;
            } else if (respCode.equals("03")) {
                ret = -2;
            }

            src.put("wechat_respCode", respCode);
            src.put("wechat_errorCode", errorCode);
            src.put("wechat_respMsg", respMsg);
            src.put("ret", ret);
            service_callback.callback(reply, src.toString(), ret);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy(String in, Object out) {
        try {
            // Forces a fresh init_sdk on the next onResume.
            setup_ok = 0;
            service.config.put("wechat_init", setup_ok);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause(String in, Object out) {

    }

    @Override
    public void onResume(String in, Object out) {
        // Retries setup only while not initialised and an activity exists.
        if (setup_ok == 0 && UP.act != null) {
            init();
        }
    }
}
