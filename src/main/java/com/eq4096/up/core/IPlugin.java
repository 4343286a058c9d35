/*
 * Contract UP uses to drive each plugin: getInfo yields JSON carrying "name", exec handles a
 * request, the rest receive lifecycle events.
 */
package com.eq4096.up.core;

public interface IPlugin {
	void onNewIntent(String src, Object msg);

	String getInfo();

	void exec(String srcText, Object reply);

	void onActivityResult(String reqCode, Object msg);

	void onDestroy(String src, Object msg);

	void onPause(String src, Object msg);

	void onResume(String src, Object msg);
}
