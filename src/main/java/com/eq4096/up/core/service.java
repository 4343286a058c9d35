/*
 * Settings shared across the app; UP replaces them from assets/config.json.
 */
package com.eq4096.up.core;

import org.json.JSONObject;

public class service {
	public static JSONObject config = new JSONObject();
}
