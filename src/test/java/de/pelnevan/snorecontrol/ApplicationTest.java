/*
 * Checks that starting the application opens the database and imports the default tags from
 * R.array.tags, and that a second start imports nothing more, leaving the tag count at the array's
 * length.
 */
package de.pelnevan.snorecontrol;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.sleep.xml.StatisticsDatabase;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

	@After
	public void closeDatabase() {
		StatisticsDatabase.getInstance().close();
	}

	@Test
	public void startOpensTheDatabaseAndImportsTheDefaultTagsOnce() {
		Application app = (Application) RuntimeEnvironment.getApplication();
		int defaults = app.getResources().getStringArray(R.array.tags).length;
		assertEquals(defaults, StatisticsDatabase.getInstance().getAllTags().size());

		// Robolectric already ran onCreate once before the test; this is the second start.
		app.onCreate();

		assertEquals(defaults, StatisticsDatabase.getInstance().getAllTags().size());
	}
}
