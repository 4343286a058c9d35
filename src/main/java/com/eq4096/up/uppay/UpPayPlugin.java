/*
 * Connects a JSON command channel to the UnionPay payment assistant. exec parses a request on the
 * UI thread, keeps it with its reply handle and starts a payment. onActivityResult later reads the
 * pay_result extra, maps it to a numeric code and sends the kept request back through
 * service_callback. Setup parses uppay_params from the shared service config and mirrors its
 * progress into the uppay_init key; onResume retries it while setup_ok is 0.
 */
package com.eq4096.up.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;

import com.eq4096.up.core.IPlugin;
import com.eq4096.up.core.UP;
import com.eq4096.up.core.service;
import com.eq4096.up.core.service_callback;
import com.eq4096.up.debug.debug;
import com.unionpay.UPPayAssistEx;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpPayPlugin implements IPlugin{

	/**
	 * Becomes 1 only after uppay_params parses as JSON; onDestroy and failures put it back to 0.
	 */
	int setup_ok =0;
	JSONObject config = null;
	public UpPayPlugin() {
		init();
	}
	/**
	 * uppay_init is written as 0 before parsing and as 1 only after, so a throw from new
	 * JSONObject leaves it at 0.
	 */
	void init_sdk(final Activity act) throws Exception
	{
		String params = service.config.getString("uppay_params");
		 setup_ok = 0;
		 service.config.put("uppay_init", setup_ok);
		 config = new JSONObject(params);
		 setup_ok = 1;
		 service.config.put("uppay_init", setup_ok);
	}
	public void init() {
		try
		{
			setup_ok = 0;
			// With no activity nothing is scheduled and setup_ok stays 0, so onResume tries again.
			if (UP.act!=null)
				UP.act.runOnUiThread(new Runnable() {
					@Override
					public void run() {
							try {
								init_sdk(UP.act);
							} catch (Exception e) {
								e.printStackTrace();
								setup_ok = 0;
								try {
									service.config.put("uppay_init", setup_ok);
								} catch (Exception e2) {
								}
							}
					}
				});
		}catch(Exception e){}
	}
	
	
	@Override
	public void onNewIntent(String src, Object msg) {
	}
	
	String info;
	
	@Override
	public String getInfo() {
		try
		{
			JSONObject js = new JSONObject();
			js.put("name", "UPPAY");
			js.put("version", "0.0.1");	
			JSONArray methods = new JSONArray();
			methods.put("pay");
			js.put("support", methods);
			info = js.toString();
		}catch(Exception e){}
		return info;
		
	}
	/**
	 * Hold only the latest exec request; a second exec before the result arrives overwrites them,
	 * and onActivityResult answers that one.
	 */
	public JSONObject src;
	public Object reply;
	@Override
	public void exec(final String srcText, final Object reply) {//srcText=json
		UP.act.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				try {
					JSONObject src = new JSONObject(srcText) ;
					UpPayPlugin.this.src = src;
					UpPayPlugin.this.reply = reply;
					String method = src.getString("method");
					debug.out("uppay exec="+srcText);
					if ("pay".equals(method))
					{
						JSONObject data = src.getJSONObject("data");
						String paycode = data.getString("paycode");
						// servermode falls back to "01" when data lacks it.
						String serverMode = data.optString("servermode", "01");
						UPPayAssistEx.startPay(UP.act, null, null, paycode, serverMode);
					}
				} catch (Exception e) {
					try {					
						e.printStackTrace();
						// The error reply reparses srcText; if that is not JSON or has no method,
						// the throw is swallowed and no reply is sent.
						JSONObject ret = new JSONObject(srcText);
						ret.getString("method");
						ret.put("method", "pay_result") ;
						ret.put("ret", -2);
						ret.put("error", e.toString());
						service_callback.callback(reply, ret.toString(), -2);
					} catch (Exception e1) {
					}
				
				}					
			}
			
		});
	}

	@Override
	public void onActivityResult(String reqCode, Object m) {
		try
		{
			Message msg = (Message)m;
			JSONObject jsobj = new JSONObject(reqCode);		
			// Both codes are only checked for presence; a missing one throws and skips the reply.
			jsobj.getInt("requestCode");
			jsobj.getInt("resultCode");
			Intent it = msg.getData().getParcelable("data");	
			String str = it.getExtras().getString("pay_result");
			src.put("method","pay_result") ;
			// Only "success" yields 0; "faild", "cancel" and any other string keep -2.
			int ret = -2;
			if (str.equalsIgnoreCase("success"))
			{
				ret = 0;
			}else if (str.equalsIgnoreCase("faild"))
			{
				ret = -2;
			}else if (str.equalsIgnoreCase("cancel"))
			{
				ret = -2;
			}
			src.put("uppay_result",it.getExtras().toString()) ;
			src.put("ret",ret) ;
			service_callback.callback(reply, src.toString(), ret);
		}catch(Exception e1){
			// Any failure here, such as no data intent or src still null, sends no reply.
			e1.printStackTrace();
		}		
	}

	@Override
	public void onDestroy(String src, Object msg) {
		try
		{
			// Clearing the flag lets the next onResume run init again.
			setup_ok = 0;
			service.config.put("uppay_init", setup_ok);
		}catch(Exception e){e.printStackTrace();}
		
	}

	@Override
	public void onPause(String src, Object msg) {
	}

	@Override
	public void onResume(String src, Object msg) {
		if (setup_ok==0&&UP.act!=null)
		{
			init();
		}
	}

}
