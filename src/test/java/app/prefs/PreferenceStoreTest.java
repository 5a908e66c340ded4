/*
 * Checks that PreferenceStore reads settings in the form the settings screen writes them, as
 * strings in the default SharedPreferences. It also checks that put stores each value in the type
 * registered for its key.
 */
package app.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.sleep.xml.StatisticsDatabase;
import app.snore.SnoreEventWindow;

@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@After
	public void closeDatabase() {
		StatisticsDatabase.getInstance().close();
	}

	@Test
	public void aSettingStoredAsTheSettingsScreenStoresItIsWhatTheDetectorReads() {
		// Both values are strings, so loadFromPreferences has to parse them before the detector
		// can use them.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putString("snoreDetectionPatternCount3", "3").putString("snoreDetectionPatternTime2", "120000").commit();
		PreferenceStore.getInstance().loadFromPreferences(context);

		SnoreEventWindow window = new SnoreEventWindow();
		// The window reads a count of 3 and a time of 120000 ms. The two events at 0 s and 100 s
		// stay below the count, and the third event at 110 s makes three events within 120 s.
		window.addEvent(0, 50);
		window.addEvent(100000, 50);
		assertFalse(window.evaluate());
		window.addEvent(110000, 50);
		assertTrue(window.evaluate());
	}

	@Test
	public void putWritesARegisteredKeyInTheTypeItsWidgetStores() {
		PreferenceStore.getInstance().put(context, "_delayStartRecording", 600000L);
		PreferenceStore.getInstance().put(context, "calibrationValue", 1.5);

		assertEquals(600000L, PreferenceStore.getInstance().getLong("_delayStartRecording", 0));
		// The double is stored as the string "1.5", and loadFromPreferences parses it back to 1.5.
		assertEquals("1.5", PreferenceManager.getDefaultSharedPreferences(context).getString("calibrationValue", null));
		assertEquals(1.5, PreferenceStore.getInstance().loadFromPreferences(context).getDouble("calibrationValue", 0), 0);
	}
}
