/*
 * Bridges the app's generic analytics interface to Yandex AppMetrica. init activates the SDK with
 * settings taken from a parameter map, keeps the activity and fills a table of internal statistic
 * keys to AppMetrica event names. Event(String, String) looks keys up in that table and reports
 * the mapped events, so init must run first. onResume and onPause drive sessions by hand only
 * below API level 14.
 */
package com.dalbelio.Metrica;

import android.app.Activity;
import android.os.Build;

import com.dalbelio.iAnalytics.AnalyticsEverething;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;
import com.yandex.metrica.profile.Attribute;
import com.yandex.metrica.profile.UserProfile;

import java.util.HashMap;

public class YandexMetricaImpl extends AnalyticsEverething
{
	private static final String TAG = "!*** AppMetricaImpl";
	Activity                     m_context;
	/**
	 * Maps internal statistic keys to AppMetrica event names; it stays empty until init runs, so
	 * Event reports nothing before then.
	 */
	HashMap<String, String>      dict = new HashMap<String, String>();

	@Override
	public void init(HashMap<String, Object> _params)
	{
		Log("YandexMetricaImpl: init: >>");
		// Expected map entries: "applicationID" is the API key, "Context" must be an Activity, and
		// "userId" is optional.
		String key = (String) _params.get("applicationID");
		m_context = (Activity) _params.get("Context");
		String id = (String) _params.get("userId");

		Log("key: " + key);

		YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder(key).withLogs().build();

		YandexMetrica.activate(m_context.getApplicationContext(), config);

		// From API 14 the SDK follows activity lifecycles itself, which is why onResume and
		// onPause only act below that level.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			YandexMetrica.enableActivityAutoTracking(m_context.getApplication());
		}

		dict.put("STAT_AD_HINT_CLICKED", "hint_video_button_pressed");
		dict.put("STAT_HINT_USE", "hint_button_pressed");
		dict.put("STAT_CHEST_OPENED", "chest_button_pressed");
		dict.put("STAT_CHEST_VIDEO_CLICKED", "chest_video_button_pressed");
		// Only a prefix: Event appends the attribute, so attribute "fire" gives
		// "element_opened_fire".
		dict.put("STAT_ELEMENT_DISCOVERED_SHOP_ADS", "element_opened_");

		dict.put("STAT_REWARDED_ADS_WATCHED", "rewarded_ads_watched");
		dict.put("STAT_INTERSTITIAL_ACTION", "interstitial_ads_watched");
		dict.put("STAT_BANNER_ACTION", "banner_ads_watched");

		dict.put("STAT_FIRST_LAUNCH", "first_launch");

		dict.put("STAT_USER_WANT_PLANET", "user_want_planet");
		dict.put("STAT_USER_DONT_WANT_PLANET", "user_dont_want_planet");

		dict.put("video50", "video50");


		Log("YandexMetricaImpl: init: " + key);

		// A null or empty id leaves the profile ID unset.
		if (id != null && id.length() > 0)
		{
			Log("YandexMetricaImpl: init: userId: " + id);
			YandexMetrica.setUserProfileID(id);
		}
	}

	@Override
	public void updateProfileAttribute(String key, boolean value)
	{
		Log("updateProfileAttribute");
		// Reports one custom boolean attribute, named by key.
		YandexMetrica.reportUserProfile(UserProfile.newBuilder()
			.apply(Attribute.customBoolean(key).withValue(value))
			.build());
	}

	@Override
	public boolean Event(Events key, HashMap<String, String> _attr)
	{
		// Ignores both arguments and reports nothing.
		return true;
	}

	@Override
	public boolean Event(String key, String _attr)
	{
		Log("Event: " + key + "  " + _attr);
		if (dict.containsKey(key))
		{
			Log("Event: ok: " + key + "  " + _attr);
			String event_name = dict.get(key);
			if (key.equals("STAT_ELEMENT_DISCOVERED_SHOP_ADS"))
			{
				event_name += _attr;
			}
			Log("Event_name: " + event_name);
			YandexMetrica.reportEvent(event_name);
			// Hint use also reports a suffixed event, e.g. attribute "3" gives
			// "hint_button_pressed_3".
			if (key.equals("STAT_HINT_USE"))
			{

				YandexMetrica.reportEvent(event_name + "_" + _attr);
				Log("YandexMetrica.reportEvent: " + event_name + "_" + _attr);
			}

			// Rewarded and interstitial ads both also count toward the shared "video_watched"
			// event.
			if (key.equals("STAT_REWARDED_ADS_WATCHED") || key.equals("STAT_INTERSTITIAL_ACTION"))
			{
				YandexMetrica.reportEvent("video_watched");
				Log("YandexMetrica.reportEvent(video_watched);");
			}
		}
		else
		{
			Log("not present Event: " + key + "  " + _attr);
		}
		// Returns false whether or not the key was known.
		return false;
	}

	@Override
	public void onResume(Activity _activity)
	{
		Log("onResume");
		// Uses the activity stored by init, not the one passed in.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			YandexMetrica.resumeSession(m_context);
		}
	}

	@Override
	public void onPause(Activity _activity)
	{
		Log("onPause");
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			YandexMetrica.pauseSession(m_context);
		}
	}

	// Logging is disabled.
	private void Log(String message)
	{
	}
}
