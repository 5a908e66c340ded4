/*
 * Exercises StatisticsDatabase end to end on Robolectric's SQLite. It covers saving and reading a
 * session with its children, deleting it together with its recording file, tag statistics, the
 * diagnostics report's event counts, and upgrading hand-built version 12 and 17 schemas to version
 * 37. XmlExportImportTest also uses saveSession as its fixture.
 */
package app.sleep.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;
import java.util.List;

import app.chart.MemorySeries;
import de.pelnevan.snorecontrol.Application;
import model.Record;
import store.Event;
import store.StatisticsStore;
import store.Tag;
import syvaro.EventSummary;
import syvaro.Segment;

@RunWith(RobolectricTestRunner.class)
public class StatisticsDatabaseTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@After
	public void closeDatabase() {
		StatisticsDatabase.getInstance().close();
	}

	/** Saves a session of three hours, one hour of it snoring, with a record, a "max" diagram, an event and a tag. */
	static EventSummary saveSession(StatisticsStore store, long start, String tagName, String note) {
		EventSummary session = new EventSummary();
		session.setStartMillis(start);
		session.setStopMillis(start + 3 * 3600000L);
		session.setRingIndex(3600000L);
		session.setLabel("#E4");
		session.setNote(note);
		// Every child saved below reads session.getEventId() as its parent link, so the session is
		// saved first.
		store.saveStatistics(session);
		Segment record = new Segment();
		// In this fixture the stop-millis slot carries the owning session id, and the index slots
		// carry absolute times 60 s and 180 s after the start.
		record.setStartMillis(-1);
		record.setStopMillis(session.getEventId());
		record.setStartIndex(start + 60000);
		record.setStopIndex(start + 180000);
		store.saveRecord(record);
		MemorySeries max = new MemorySeries("max");
		max.setParentId(session.getEventId());
		max.add(42, start);
		max.add(55, start + 1000);
		store.saveDiagram(max);
		Event event = new Event();
		event.setStatisticsId(session.getEventId());
		event.setType(100);
		event.setComment("#S3");
		store.saveEvent(event);
		Tag tag = new Tag();
		tag.setName(tagName);
		tag.setResourceId(7);
		store.saveTag(tag);
		store.addTags(session, Collections.singletonList(tag));
		return session;
	}

	@Test
	public void aSessionIsSavedReadWithItsChildrenAndDeletedWithItsRecording() throws Exception {
		StatisticsStore store = StatisticsDatabase.getInstance();
		File recording = new File(context.getFilesDir(), "night.mp4");
		recording.createNewFile();
		// The note holds the recording path, and the file is checked again after the session is
		// deleted.
		EventSummary session = saveSession(store, 1000000L, "Alcohol", recording.getPath());

		EventSummary read = store.getStatisticsById(session.getEventId());
		assertEquals(session.getStopMillis(), read.getStopMillis());
		assertEquals(recording.getPath(), read.getNote());
		// 180 s minus 60 s gives the record's 120000 ms span.
		assertEquals(120000L, store.getRecordingDuration(read));
		assertEquals(55.0, store.getMaxDiagram(read.getEventId()).get(1).level, 0);
		assertEquals("#S3", ((Event) store.getEvents(read.getEventId()).get(0)).getComment());
		Tag tag = (Tag) store.getTags(read).get(0);
		assertEquals("Alcohol", tag.getName());
		assertEquals(7, tag.getResourceId());

		List tagStatistics = store.getTagStatistics("all");
		assertEquals("Alcohol", ((Record) tagStatistics.get(0)).getLabel());
		// 100/3 equals the fixture's ring index of 3600000 ms as a percentage of its 10800000 ms
		// session.
		assertEquals(100.0f / 3, ((Record) tagStatistics.get(0)).getWeight(), 0.01);

		store.deleteStatistics(read);
		assertNull(store.getStatisticsById(session.getEventId()));
		assertTrue(store.getRecords(session.getEventId()).isEmpty());
		assertTrue(store.getEvents(session.getEventId()).isEmpty());
		assertTrue(store.getTags(session).isEmpty());
		assertFalse(recording.exists());
	}

	@Test
	public void theDiagnosticsReportCountsTheLogEvents() {
		saveSession(StatisticsDatabase.getInstance(), 1000000L, "Alcohol", null);

		// The fixture's single "#S3" event gives S3 = 1 while S1 and S4 stay at 0, and each line
		// of the report ends with CRLF.
		String report = ((Application) context).buildDiagnosticsReport();

		assertTrue(report, report.contains("S1 = 0\r\nS3 = 1\r\nS4 = 0\r\n"));
	}

	@Test
	public void versions12And17AreUpgradedTo37() {
		// The loop works on separate files. The default database is reopened after the loop, which
		// leaves an open instance for closeDatabase.
		StatisticsDatabase.getInstance().close();
		for (int version : new int[] { 12, 17 }) {
			SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("v" + version + ".db"), null);
			// Version 12 has neither these three columns nor the events table, yet the fixture
			// saved after the upgrade writes an event.
			String columns = version == 12 ? "" : ", usercomment VARCHAR, format INTEGER, rating INTEGER";
			old.execSQL("CREATE TABLE statistics (_id INTEGER PRIMARY KEY AUTOINCREMENT, start INTEGER, stop INTEGER, recordCount INTEGER, snoreDuration INTEGER, batteryStart INTEGER, batteryStop INTEGER, maxDb DOUBLE, minDb DOUBLE, averageDb DOUBLE, comment VARCHAR, filename VARCHAR" + columns + ")");
			old.execSQL("CREATE TABLE records (_id INTEGER PRIMARY KEY AUTOINCREMENT, _id_statistics INTEGER, filename VARCHAR(255), start INTEGER, stop INTEGER, maxDb DOUBLE, minDb DOUBLE, averageDb DOUBLE, comment VARCHAR)");
			old.execSQL("CREATE TABLE diagrams (_id INTEGER PRIMARY KEY AUTOINCREMENT, _id_statistics INTEGER, typ INTEGER, name VARCHAR, data VARCHAR, comment VARCHAR)");
			if (version == 17) {
				old.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, _id_statistics INTEGER, type INTEGER, milliseconds INTEGER, comment VARCHAR, doubleValue DOUBLE, longValue INTEGER, booleanValue INTEGER)");
			}
			old.execSQL("INSERT INTO statistics (start, stop) VALUES (5000, 9000)");
			// The stored schema version is what makes the open call below treat the file as an old
			// database.
			old.setVersion(version);
			old.close();

			StatisticsStore store = StatisticsDatabase.open(context, "v" + version + ".db", 37);
			assertEquals(9000L, store.getLatestStatistics().getStopMillis());
			saveSession(store, 20000L, "Sport", null);
			// The old row plus the fixture's session gives two sessions.
			assertEquals(2, store.getAllStatisticsList().size());
			store.close();
		}
		StatisticsDatabase.open(context, "snorecontrol.db", 37);
	}
}
