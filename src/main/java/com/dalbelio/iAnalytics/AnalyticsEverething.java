/*
 * Abstract analytics contract: a subclass is set up once through init with a parameter map, then
 * reports events and boolean profile attributes and receives activity resume and pause.
 */
package com.dalbelio.iAnalytics;

import android.app.Activity;

import java.util.HashMap;

public abstract class AnalyticsEverething
{
	public enum Events
	{
	}

	public abstract void init(HashMap<String, Object> _params);

	public abstract void updateProfileAttribute(String key, boolean value);

	public abstract boolean Event(Events key, HashMap<String, String> _attr);

	public abstract boolean Event(String key, String _attr);

	public abstract void onResume(Activity _activity);

	public abstract void onPause(Activity _activity);
}
