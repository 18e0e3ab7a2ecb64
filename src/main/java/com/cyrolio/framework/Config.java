/*
 * Wraps one private SharedPreferences file as a static string store, with the framework's key
 * names grouped in Config.Cyrolio. initialize must run first to open the file; get, set, remove
 * and clear then read and write it, and each write is committed before the method returns.
 */
package com.cyrolio.framework;

import android.content.Context;
import android.content.SharedPreferences;

public final class Config
{	
	private static String PREFS_NAME = "CYROLIOConfig";
	
	/**
	 * Preference key names; those without public are visible only inside this package.
	 */
	public final static class Cyrolio
	{
		static final String FrameworkVersion = "cyrolio/framework_version";
		
		public static final String Account = "cyrolio/account";
		public static final String ConfigUrl= "cyrolio/config_url";
		static final String DbToken = "cyrolio/db_token";
		static final String CommsUrl = "cyrolio/comms_url";
		static final String ApiUrl = "cyrolio/api_url";
		public static final String DeviceId = "cyrolio/device_id";
		public static final String PackageName = "cyrolio/package_name";
		public static final String Splashscreen = "cyrolio/splashscreen";

		static final String UserToken = "cyrolio/user_token";
		
		static final String MobileNumReg = "cyrolio/mobile_num_reg";
		
		static final String FirstRun = "cyrolio/first_run";

		static final String ApiToken = "cyrolio/api_token";
	}

	private static SharedPreferences config;
	
	/**
	 * Must run before any other method here, because each one dereferences config.
	 */
	public static void initialize(Context context)
	{
		config = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
	
	static void clear()
	{
		// Removes every key in the file, not just those named in Cyrolio.
		config.edit().clear().commit();
	}
	
	public static String get(final String key)
	{
		// A missing key yields an empty string, so callers cannot tell it apart from a stored
		// empty value.
		return config.getString(key, "");
	}
	
	public static void set(final String key, final String value)
	{
		final SharedPreferences.Editor editor = config.edit();
		
		editor.putString(key, value);
		
		editor.commit();
	}
	
	public static void remove(final String key)
	{
		final SharedPreferences.Editor editor = config.edit();
		
		editor.remove(key);
		
		editor.commit();
	}
}
