/*
 * Drives UP under Robolectric as a calling app would. launch builds UP with the plugin and request
 * extras and takes it through setup, so onCreate has already routed the request. answer plays out
 * each screen UP started for a result, then runs the main looper so the reply handler can set UP's
 * result. UPTest reuses both helpers.
 */
package com.eq4096.up.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

// The start command: Robolectric hosts UP, launched with -Dplugin and -Drequest as a user's app would.
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		// Unset system properties become null extras, so UP runs no plugin and this prints "no
		// answer".
		Intent result = answer(launch(System.getProperty("plugin"), System.getProperty("request")));
		System.out.println(result == null ? "no answer"
				: "ret=" + result.getIntExtra("ret", 0) + "\nresult=" + result.getStringExtra("result"));
	}

	static ActivityController<UP> launch(String plugin, String request) {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), UP.class);
		return Robolectric.buildActivity(UP.class, it.putExtra("plugin", plugin).putExtra("request", request)).setup();
	}

	// Runs each screen that UP started for a result, hands its result back, and returns UP's result.
	static Intent answer(ActivityController<UP> up) throws Exception {
		ShadowActivity shadow = shadowOf(up.get());
		ShadowActivity.IntentForResult started;
		// Each pass takes one queued start off; a result handed back can queue more, so the loop
		// runs until none remain.
		while ((started = shadow.getNextStartedActivityForResult()) != null) {
			Class<? extends Activity> type = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
			// setup runs the screen's onCreate, which in the stub pay screen sets its result and
			// finishes at once.
			Activity screen = Robolectric.buildActivity(type, started.intent).setup().get();
			shadow.receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		}
		// Answers are posted to the main looper with sendMessage, so they only reach setResult
		// once it is idled.
		shadowOf(Looper.getMainLooper()).idle();
		return shadow.getResultIntent();
	}
}
