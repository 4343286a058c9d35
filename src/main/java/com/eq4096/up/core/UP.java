/*
 * Hosts the payment plugins as one Android screen. onCreate loads assets/config.json into
 * service.config, registers the UnionPay and WeChat plugins, then routes the launching intent
 * through request. request hands the "request" extra and the reply handler to each plugin whose
 * getInfo name equals the "plugin" extra. A plugin answers through that handler, which sets the
 * activity result and finishes UP. Lifecycle and activity-result events go to every plugin in list
 * order.
 */
package com.eq4096.up.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.eq4096.up.debug.debug;
import com.eq4096.up.uppay.UpPayPlugin;
import com.eq4096.up.wechat.WeChatPlugin;

import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class UP extends Activity {
	public static Activity act;
	List<IPlugin> plugins = new ArrayList<IPlugin>();

	Handler reply = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			debug.out("reply ret=" + msg.what + " result=" + msg.obj);
			// msg.what becomes the "ret" extra and msg.obj the "result" extra; obj must be a
			// String or the cast throws.
			setResult(RESULT_OK, new Intent().putExtra("ret", msg.what).putExtra("result", (String) msg.obj));
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		act = this;
		// If the asset is missing or not valid JSON, the stack trace is printed and service.config
		// keeps its previous value, which starts as an empty object.
		try (InputStream in = getAssets().open("config.json")) {
			service.config = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
		}
		plugins.add(new UpPayPlugin());
		plugins.add(new WeChatPlugin());
		request(getIntent());
	}

	void request(Intent it) {
		String name = it.getStringExtra("plugin");
		// With no "plugin" extra nothing runs and no result is set, so UP stays open.
		if (name == null)
			return;
		for (IPlugin plugin : plugins) {
			try {
				// Each plugin is tried on its own, so bad getInfo JSON or a throwing exec only
				// skips that plugin; every matching plugin gets the request.
				if (name.equals(new JSONObject(plugin.getInfo()).getString("name")))
					plugin.exec(it.getStringExtra("request"), reply);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		for (IPlugin plugin : plugins)
			plugin.onNewIntent(null, intent);
		request(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// For requestCode 10 and RESULT_OK this gives {"requestCode":10,"resultCode":-1}; each
		// plugin gets its own Message with the data intent under "data".
		String code = "{\"requestCode\":" + requestCode + ",\"resultCode\":" + resultCode + "}";
		for (IPlugin plugin : plugins) {
			Message msg = new Message();
			msg.getData().putParcelable("data", data);
			plugin.onActivityResult(code, msg);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		for (IPlugin plugin : plugins)
			plugin.onResume(null, null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		for (IPlugin plugin : plugins)
			plugin.onPause(null, null);
	}

	@Override
	protected void onDestroy() {
		// Plugins are told before super.onDestroy runs.
		for (IPlugin plugin : plugins)
			plugin.onDestroy(null, null);
		super.onDestroy();
	}
}
