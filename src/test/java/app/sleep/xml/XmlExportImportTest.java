/*
 * Round-trips sessions through the XML zip export and import. The test exports two fixture
 * sessions and one unfinished session. Importing the zip into the same database adds nothing.
 * Importing it into a newly created database brings back only the two finished sessions, each with
 * its tags, record, note and max diagram.
 */
package app.sleep.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.core.content.FileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import de.pelnevan.snorecontrol.services.SnoreClockAndroidService;
import store.StatisticsStore;
import store.Tag;
import syvaro.EventSummary;
import syvaro.Segment;
import syvaro.Recordings;

@RunWith(RobolectricTestRunner.class)
public class XmlExportImportTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** FileProvider keeps the first test's data directory as its root: each test has its own. */
	@Before
	public void forgetFileProviderRoots() throws Exception {
		Recordings.forgetFileProviderRoots();
	}

	@After
	public void closeDatabase() {
		StatisticsDatabase.getInstance().close();
	}

	/** Imports the zip as a caller does: copied into the cache dir, which the import clears. */
	private String importZip(byte[] zip) throws Exception {
		File file = new File(context.getCacheDir(), "import.scdata");
		Files.write(file.toPath(), zip);
		XmlImportTask task = new XmlImportTask();
		task.setContext(context);
		task.setZipFile(file);
		// get waits for the task's result; idling the main looper then runs whatever the task
		// posted to the UI thread. The tests treat an empty result as a successful import.
		task.execute();
		String result = task.get();
		shadowOf(Looper.getMainLooper()).idle();
		return result;
	}

	@Test
	public void exportThenImportIntoAnEmptyDatabaseGivesTheSameSessionsOnce() throws Exception {
		StatisticsStore store = StatisticsDatabase.getInstance();
		StatisticsDatabaseTest.saveSession(store, 1700000000000L, "Alcohol", "night.mp4");
		StatisticsDatabaseTest.saveSession(store, 1700100000000L, "Sport", null);
		EventSummary unfinished = new EventSummary();
		unfinished.setStartMillis(1700200000000L);
		// This session has only a start time, and it does not come back from the import into the
		// new database.
		store.saveStatistics(unfinished);

		XmlExportTask export = new XmlExportTask();
		export.setContext(context);
		export.setSessions(store.getAllStatisticsList());
		// The export takes its controller from a recorder service that has been set up.
		export.setManager(Robolectric.setupService(SnoreClockAndroidService.class).getController());
		export.execute();
		File zip = export.get();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(zip);
		// A finished export starts an ACTION_CHOOSER activity.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());

		byte[] data = Files.readAllBytes(zip.toPath());
		assertEquals("", importZip(data));
		// Importing into the database the sessions came from adds nothing, so the count stays at
		// 3.
		assertEquals(3, store.getAllStatisticsList().size());

		store.close();
		// Deleting the database file and reopening it gives an empty database for the second
		// import.
		context.deleteDatabase("snorecontrol.db");
		store = StatisticsDatabase.open(context, "snorecontrol.db", 37);
		assertEquals("", importZip(data));
		List sessions = store.getAllStatisticsList();
		assertEquals(2, sessions.size());
		// Here the later Sport session comes before Alcohol in the list.
		EventSummary sport = (EventSummary) sessions.get(0);
		EventSummary alcohol = (EventSummary) sessions.get(1);
		assertEquals(1700100000000L + 3 * 3600000L, sport.getStopMillis());
		assertEquals("#E4", sport.getLabel());
		// The Sport session was saved with a null note and comes back with an empty string.
		assertEquals("", sport.getNote());
		assertEquals("night.mp4", alcohol.getNote());
		assertEquals("Alcohol", ((Tag) store.getTags(alcohol).get(0)).getName());
		Segment record = store.getRecordArray(alcohol.getEventId())[0];
		// 1700000000000 plus 60000: the record's absolute start index survives the round trip.
		assertEquals(1700000060000L, record.getStartIndex());
		// The imported ring index is 120000, the span of the one record from 60 s to 180 s.
		assertEquals(120000L, alcohol.getRingIndex());
		assertEquals(55.0, store.getMaxDiagram(alcohol.getEventId()).get(1).level, 0);
	}
}
