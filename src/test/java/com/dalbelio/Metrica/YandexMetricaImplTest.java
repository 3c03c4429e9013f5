/*
 * Robolectric tests for YandexMetricaImpl that record calls to the static YandexMetrica API while
 * its real methods still run, checking what init, Event, updateProfileAttribute and the session
 * hooks send to it. Each test starts with an implementation that setUp has initialised for user
 * player1, so verifications also see the calls made by that init.
 */
package com.dalbelio.Metrica;

import android.app.Activity;
import android.os.Build;

import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;
import com.yandex.metrica.profile.Attribute;
import com.yandex.metrica.profile.UserProfile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

@RunWith(RobolectricTestRunner.class)
public class YandexMetricaImplTest
{
	private static final String KEY = "5b4d5e3c-6a2f-4d1e-9c3b-2f1a0e9d8c7b";
	private Activity m_activity = Robolectric.buildActivity(Activity.class).setup().get();
	private MockedStatic<YandexMetrica> m_metrica;
	private YandexMetricaImpl m_impl;

	@Before
	public void setUp()
	{
		// CALLS_REAL_METHODS keeps the library working while calls are recorded; the static mock
		// stays active on this thread until tearDown closes it, so it does not leak into the next
		// test.
		m_metrica = mockStatic(YandexMetrica.class, CALLS_REAL_METHODS);
		m_impl = init("player1");
	}

	@After
	public void tearDown()
	{
		m_metrica.close();
	}

	/**
	 * Builds the parameter map the implementation reads, under the keys applicationID, Context and
	 * userId.
	 */
	private YandexMetricaImpl init(String _userId)
	{
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("applicationID", KEY);
		params.put("Context", m_activity);
		params.put("userId", _userId);
		YandexMetricaImpl impl = new YandexMetricaImpl();
		impl.init(params);
		return impl;
	}

	@Test
	public void initActivatesTracksAndSetsProfileId()
	{
		m_metrica.verify(() -> YandexMetrica.activate(eq(m_activity.getApplicationContext()),
			argThat((YandexMetricaConfig _config) -> KEY.equals(_config.apiKey) && _config.logs)));
		m_metrica.verify(() -> YandexMetrica.enableActivityAutoTracking(m_activity.getApplication()));
		m_metrica.verify(() -> YandexMetrica.setUserProfileID("player1"));

		// A second init with an empty user id must not set a profile id, so the count stays at
		// one, from the player1 call in setUp.
		init("");
		m_metrica.verify(() -> YandexMetrica.setUserProfileID(anyString()), times(1));
	}

	@Test
	public void eventMapsKeysToReportedNames()
	{
		// Event returns false here, yet one key yields two reports: the base name and the name
		// with the attribute appended.
		assertFalse(m_impl.Event("STAT_HINT_USE", "3"));
		m_metrica.verify(() -> YandexMetrica.reportEvent("hint_button_pressed"));
		m_metrica.verify(() -> YandexMetrica.reportEvent("hint_button_pressed_3"));
		m_impl.Event("STAT_ELEMENT_DISCOVERED_SHOP_ADS", "fire");
		m_metrica.verify(() -> YandexMetrica.reportEvent("element_opened_fire"));
		m_impl.Event("STAT_REWARDED_ADS_WATCHED", "x");
		m_metrica.verify(() -> YandexMetrica.reportEvent("rewarded_ads_watched"));
		m_metrica.verify(() -> YandexMetrica.reportEvent("video_watched"));
		m_impl.Event("STAT_UNKNOWN", "x");
		// Five reports in all: two for the hint, one for the element, two for rewarded ads, and
		// none for the unmapped key.
		m_metrica.verify(() -> YandexMetrica.reportEvent(anyString()), times(5));
	}

	@Test
	public void updateProfileAttributeReportsCustomBoolean()
	{
		// Attribute is mocked only inside this block, so that static mock is closed before the
		// profile report is checked.
		try (MockedStatic<Attribute> attribute = mockStatic(Attribute.class, CALLS_REAL_METHODS))
		{
			m_impl.updateProfileAttribute("vip", true);
			attribute.verify(() -> Attribute.customBoolean("vip"));
		}
		m_metrica.verify(() -> YandexMetrica.reportUserProfile(any(UserProfile.class)));
	}

	@Test
	public void sessionsAreManualOnlyBelowApi14()
	{
		// At the runner's default SDK level, neither hook starts or stops a session by hand.
		m_impl.onResume(m_activity);
		m_impl.onPause(m_activity);
		m_metrica.verify(() -> YandexMetrica.resumeSession(any()), never());
		m_metrica.verify(() -> YandexMetrica.pauseSession(any()), never());

		int sdk = Build.VERSION.SDK_INT;
		// Setting SDK_INT to 13 drives the below-14 branch, and the real value is restored
		// straight after so that later code sees it.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 13);
		m_impl.onResume(null);
		m_impl.onPause(null);
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		// Null was passed, yet m_activity is expected, so the test requires the activity kept
		// since init to be used.
		m_metrica.verify(() -> YandexMetrica.resumeSession(m_activity));
		m_metrica.verify(() -> YandexMetrica.pauseSession(m_activity));
	}
}
