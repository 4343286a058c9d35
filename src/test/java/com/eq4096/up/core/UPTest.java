/*
 * Robolectric tests of UP against the stub SDKs. They check that the plugins' init flags in
 * service.config follow create, destroy and resume, that pay requests to UPPAY and WECHAT come
 * back as pay_result JSON with ret 0 when paid and -2 otherwise, and that other methods or plugin
 * names get no answer. unpaid restores the stubs' static outcomes after each test, so a success
 * set in one test cannot leak into the next.
 */
package com.eq4096.up.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.eq4096.up.uppay.UpPayPlugin;
import com.eq4096.up.wechat.WeChatPlugin;
import com.ipaynow.wechatpay.plugin.api.WechatPayPlugin;
import com.unionpay.UPPayAssistEx;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UPTest {
	static final String PAY = "{\"method\":\"pay\",\"data\":{\"paycode\":\"TN1\"}}";

	@After
	public void unpaid() {
		UPPayAssistEx.result = "cancel";
		WechatPayPlugin.respCode = "02";
	}

	// The pay_result JSON of UP's answer, checked to carry the same ret as the answer's code.
	static JSONObject result(Intent answer) throws Exception {
		JSONObject result = new JSONObject(answer.getStringExtra("result"));
		// The default of 1 makes a missing "ret" extra fail unless the JSON also says 1.
		assertEquals(answer.getIntExtra("ret", 1), result.getInt("ret"));
		assertEquals("pay_result", result.getString("method"));
		return result;
	}

	static void assertFlags(int flag) throws Exception {
		assertEquals(flag, service.config.getInt("uppay_init"));
		assertEquals(flag, service.config.getInt("wechat_init"));
	}

	@Test
	public void startSetsUpBothPluginsAndDestroyClearsTheirFlags() throws Exception {
		// No plugin extra means no request runs, yet both flags must already read 1, so setup is
		// expected on create rather than on pay.
		ActivityController<UP> up = Start.launch(null, null);
		assertFlags(1);
		assertNull(Start.answer(up));
		up.pause().stop().destroy();
		assertFlags(0);
	}

	@Test
	public void brokenSettingsLeaveFlagsZeroUntilResume() throws Exception {
		ActivityController<UP> up = Start.launch(null, null);
		// The plugins are rebuilt after the settings are broken, so their setup sees the bad
		// values and both flags are expected to stay 0.
		service.config.remove("wechat_params");
		service.config.put("uppay_params", "not json");
		up.get().plugins.set(0, new UpPayPlugin());
		up.get().plugins.set(1, new WeChatPlugin());
		assertFlags(0);
		// A pay to a plugin whose setup failed is expected to answer -2 with an error field.
		up.get().onNewIntent(new Intent().putExtra("plugin", "WECHAT").putExtra("request", PAY));
		JSONObject result = result(Start.answer(up));
		assertEquals(-2, result.getInt("ret"));
		assertTrue(result.has("error"));
		service.config.put("uppay_params", "{}").put("wechat_params", "{}");
		// Pausing and resuming with valid settings is expected to retry setup and set both flags.
		up.pause().resume();
		assertFlags(1);
	}

	@Test
	public void upPayOpensPayScreenAndAnswersItsResult() throws Exception {
		ActivityController<UP> up = Start.launch("UPPAY", PAY);
		// peek leaves the start queued, so answer below still runs the pay screen.
		Intent screen = shadowOf(up.get()).peekNextStartedActivityForResult().intent;
		assertEquals("TN1", screen.getStringExtra("paycode"));
		assertEquals("01", screen.getStringExtra("mode"));
		JSONObject result = result(Start.answer(up));
		assertEquals(-2, result.getInt("ret"));
		assertTrue(result.getString("uppay_result").contains("cancel"));
		// A UnionPay answer carries no WeChat fields.
		assertFalse(result.has("wechat_respCode"));

		UPPayAssistEx.result = "success";
		// A fresh launch after the stub is set to succeed must answer ret 0.
		assertEquals(0, result(Start.answer(Start.launch("UPPAY", PAY))).getInt("ret"));
	}

	@Test
	public void upPayRequestWithoutPaycodeAnswersError() throws Exception {
		ActivityController<UP> up = Start.launch("UPPAY", "{\"method\":\"pay\",\"data\":{}}");
		// Without a paycode no pay screen is started and the error names the missing field.
		assertNull(shadowOf(up.get()).peekNextStartedActivityForResult());
		JSONObject result = result(Start.answer(up));
		assertEquals(-2, result.getInt("ret"));
		assertTrue(result.getString("error").contains("paycode"));
	}

	@Test
	public void weChatPayAnswersRespCode() throws Exception {
		JSONObject result = result(Start.answer(Start.launch("WECHAT", PAY)));
		assertEquals(-2, result.getInt("ret"));
		assertEquals("02", result.getString("wechat_respCode"));
		assertTrue(result.has("wechat_errorCode") && result.has("wechat_respMsg"));

		WechatPayPlugin.respCode = "00";
		result = result(Start.answer(Start.launch("WECHAT", PAY)));
		assertEquals(0, result.getInt("ret"));
		assertEquals("00", result.getString("wechat_respCode"));
	}

	@Test
	public void weChatResultThroughOnActivityResultAnswersLastRequest() throws Exception {
		ActivityController<UP> up = Start.launch("WECHAT", PAY);
		// The first answer consumes the stub's unpaid result before a paid result is fed in
		// directly.
		Start.answer(up);
		up.get().onActivityResult(1, Activity.RESULT_OK,
				new Intent().putExtra("respCode", "00").putExtra("errorCode", "").putExtra("respMsg", "paid"));
		JSONObject result = result(Start.answer(up));
		assertEquals(0, result.getInt("ret"));
		assertEquals("paid", result.getString("wechat_respMsg"));
		// The answer echoes the data of the last pay request, here paycode TN1.
		assertEquals("TN1", result.getJSONObject("data").getString("paycode"));
	}

	@Test
	public void onlyPayToANamedPluginGetsAnAnswer() throws Exception {
		// A method other than pay, or a name no plugin has, leaves UP with no result.
		assertNull(Start.answer(Start.launch("UPPAY", "{\"method\":\"query\"}")));
		assertNull(Start.answer(Start.launch("WECHAT", "{\"method\":\"query\"}")));
		assertNull(Start.answer(Start.launch("NONE", PAY)));
	}
}
