/*
 * Keeps sleep-session statistics, their audio record segments, chart series, events, tags and tag
 * links in one SQLite database, and maps each table row to a model object. A single shared
 * instance is created by open and returned by getInstance; both reopen the database if it was
 * closed. Each save method inserts when the object's id is negative, writes the new row id back
 * into the object, and otherwise updates the row. deleteStatistics removes a session together with
 * its records, diagrams, tag links and events in one transaction. getTagStatistics derives per-tag
 * weights from all stored sessions.
 */
package app.sleep.xml;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import app.billing2.FileUtils;
import app.billing2.TextUtils2;
import app.chart.DataSeries;
import app.chart.MemorySeries;
import model.Record;
import store.Event;
import store.StatisticsStore;
import store.Tag;
import syvaro.EventSummary;
import syvaro.Segment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implements StatisticsStore over tables named statistics, records, diagrams, events, tags and
 * tagsrelation; child rows refer to their session through the _id_statistics column.
 */
public class StatisticsDatabase implements StatisticsStore {
	/**
	 * Open handle shared by all queries; replaced by open or getInstance when it has been closed.
	 */
	private SQLiteDatabase db;

	/**
	 * Process-wide instance; stays null until open runs and is reset to null by close.
	 */
	private static StatisticsDatabase instance = null;

	private static final Logger logger = Logger
			.getLogger(StatisticsDatabase.class.getName());

	// Database fields
	private static final String[] statisticsColumns = { "_id", "start", "stop",
			"recordCount", "snoreDuration", "batteryStart", "batteryStop",
			"maxDb", "minDb", "averageDB", "comment", "filename", "usercomment",
			"format", "rating" };

	/**
	 * Column order here fixes the cursor indices read in cursorToRecord, so reordering it changes
	 * which field each value lands in.
	 */
	private static final String[] recordColumns = { "_id", "_id_statistics",
			"filename", "start", "stop", "maxDb", "minDb", "averageDB",
			"comment" };

	/**
	 * Index 2 (typ) and index 5 (comment) are fetched but not read by cursorToDiagram; index 3 is
	 * the name that getMaxDiagram matches.
	 */
	private static final String[] diagramColumns = { "_id", "_id_statistics",
			"typ", "name", "data", "comment" };

	/**
	 * Order must match cursorToEvent, which reads indices 0 to 7 in this sequence.
	 */
	private static final String[] eventColumns = { "_id", "_id_statistics",
			"type", "milliseconds", "comment", "doubleValue", "longValue",
			"booleanValue" };

	/**
	 * Order must match cursorToTag; readOnly at index 3 is stored as 1 or 0.
	 */
	private static final String[] tagColumns = { "_id", "tagName",
			"resourceID", "readOnly" };

	/**
	 * Link rows pairing a statistics id (index 1) with a tag id (index 2); getTags reads index 2
	 * and getStatisticsForTag reads index 1.
	 */
	private static final String[] tagRelationColumns = { "_id",
			"_id_statistics", "_id_tags" };

	/**
	 * Creates or opens the database file with the given name and version.
	 */
	private final DatabaseHelper helper;

	/**
	 * Opens a writable database at once, so the instance is usable as soon as it is built.
	 */
	private StatisticsDatabase(Context context, String databasename,
			int version) {
		helper = new DatabaseHelper(context, databasename, version);
		db = helper.getWritableDatabase();
	}


	/**
	 * Builds an in-memory series from a diagrams row, filling its points by parsing the CSV text
	 * in the data column.
	 */
	private DataSeries cursorToDiagram(Cursor cursor) {
		MemorySeries diagram = new MemorySeries("");
		diagram.setId(cursor.getLong(0));
		diagram.setParentId(cursor.getLong(1));
		diagram.setName(cursor.getString(3));
		diagram.loadCsv(cursor.getString(4));
		return diagram;
	}

	/**
	 * The booleanValue column holds 1 for true; any other number reads as false.
	 */
	private Event cursorToEvent(Cursor cursor) {
		Event event = new Event();
		event.setId(cursor.getLong(0));
		event.setStatisticsId(cursor.getLong(1));
		event.setType(cursor.getInt(2));
		event.setMilliseconds(cursor.getLong(3));
		event.setComment(cursor.getString(4));
		event.setDoubleValue(cursor.getDouble(5));
		event.setLongValue(cursor.getLong(6));
		event.setBooleanValue(cursor.getInt(7) == 1);
		return event;
	}

	/**
	 * Needs a prior call to open, since it reads instance.db directly.
	 */
	public static StatisticsStore getInstance() {
		if (!instance.db.isOpen())
			instance.db = instance.helper.getWritableDatabase();
		return instance;
	}

	/**
	 * Builds the instance only on the first call, with the application context, so later calls
	 * ignore their name and version arguments; a closed handle is reopened either way.
	 */
	public static StatisticsStore open(Context context, String databasename,
			int version) {
		if (instance == null)
			instance = new StatisticsDatabase(context.getApplicationContext(),
					databasename, version);
		if (!instance.db.isOpen())
			instance.db = instance.helper.getWritableDatabase();
		return instance;
	}

	/**
	 * Walks the link rows for one tag and loads each linked session by id; an entry is null when
	 * its link points to a session row that no longer exists.
	 */
	private List getStatisticsForTag(Tag tag) {
		List<EventSummary> list = new ArrayList<EventSummary>();
		String whereClause = "_id_tags = " + Long.toString(tag.getId());
		Cursor cursor = null;
		try {
			cursor = db.query("tagsrelation", tagRelationColumns, whereClause,
					null, null, null, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					long statisticsId = cursor.getLong(1);
					// One extra query per link row.
					EventSummary stat = (EventSummary) getStatisticsById(statisticsId);
					list.add(stat);
					cursor.moveToNext();
				}
			}
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return list;
	}

	/**
	 * The segment's start-millis field receives the row _id and its stop-millis field the owning
	 * statistics id; the start and stop columns go to the start and stop index fields. saveRecord
	 * and deleteRecord read the same fields back as id and parent.
	 */
	private Segment cursorToRecord(Cursor cursor) {
		Segment record = new Segment();
		record.setStartMillis(cursor.getLong(0));
		record.setStopMillis(cursor.getLong(1));
		record.setName(cursor.getString(2));
		record.setStartIndex(cursor.getLong(3));
		record.setStopIndex(cursor.getLong(4));
		record.setMaxLevel(cursor.getDouble(5));
		record.setMinLevel(cursor.getDouble(6));
		record.setMeanLevel(cursor.getDouble(7));
		record.setLabel(cursor.getString(8));
		return record;
	}

	/**
	 * Each index matches statisticsColumns, so the ring index comes from snoreDuration, the note
	 * from filename and the category from usercomment; saveStatistics writes them back to the same
	 * columns.
	 */
	private EventSummary cursorToStatistics(Cursor cursor) {
		EventSummary statistics = new EventSummary();
		statistics.setEventId(cursor.getLong(0));
		statistics.setStartMillis(cursor.getLong(1));
		statistics.setStopMillis(cursor.getLong(2));
		statistics.setPendingCount(cursor.getLong(3));
		statistics.setRingIndex(cursor.getLong(4));
		statistics.setDurationMillis(cursor.getLong(5));
		statistics.setWindowSize(cursor.getLong(6));
		statistics.setMaxLevel(cursor.getDouble(7));
		statistics.setMinLevel(cursor.getDouble(8));
		statistics.setMeanLevel(cursor.getDouble(9));
		statistics.setLabel(cursor.getString(10));
		statistics.setNote(cursor.getString(11));
		statistics.setCategory(cursor.getString(12));
		statistics.setPriority(cursor.getLong(13));
		statistics.setRetryCount(cursor.getLong(14));
		return statistics;
	}

	/**
	 * The readOnly column is true only when it holds 1.
	 */
	private Tag cursorToTag(Cursor cursor) {
		Tag tag = new Tag();
		tag.setId(cursor.getLong(0));
		tag.setName(cursor.getString(1));
		tag.setResourceId(cursor.getInt(2));
		tag.setReadOnly(cursor.getInt(3) == 1);
		return tag;
	}

	/**
	 * Returns a session's events of type 40, 41 or 42 in insertion order by _id; an empty list
	 * when none match.
	 */
	@Override
	public List getFilteredEvents(long id) {
		String where = "_id_statistics = " + Long.toString(id)
				+ " AND (type = 40 OR type = 41 OR type = 42 )";
		Cursor cursor = db.query("events",
				eventColumns, where, null, null, null, "_id ASC");
		List<Event> list = new ArrayList<Event>();
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Event event = cursorToEvent(cursor);
				list.add(event);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return list;
	}

	/**
	 * Children are removed first, then the session row and its events, all inside one transaction
	 * so a failure midway rolls the rows back.
	 */
	@Override
	public void deleteStatistics(EventSummary statistics) {
		// The deletes called below use the same db handle, so they join this transaction.
		db.beginTransaction();
		try {
			List list = getRecords(statistics.getEventId());
			for (Object item : list) {
				Segment record = (Segment) item;
				deleteRecord(record);
			}
			list = getDiagramList(statistics.getEventId());
			for (Object item : list) {
				DataSeries diagram = (DataSeries) item;
				deleteDiagram(diagram);
			}
			// getTags can yield null entries for links whose tag row is gone; those are skipped
			// here.
			list = getTags(statistics);
			for (Object item : list) {
				Tag tag = (Tag) item;
				if (tag != null) {
					deleteTagRelation(statistics, tag);
				}
			}
			String statisticsWhereClause = "_id = "
					+ Long.toString(statistics.getEventId());
			db.delete("statistics", statisticsWhereClause, null);
			String tagWhereClause = "_id_statistics = "
					+ Long.toString(statistics.getEventId());
			db.delete("events", tagWhereClause, null);
			// The recording file is removed only after every row delete succeeded, while the
			// transaction is still open, so a file delete does not happen for a rolled-back
			// session.
			db.setTransactionSuccessful();
			deleteRecordingFile(statistics);
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public void addTags(EventSummary item, List list) {
		if (list != null) {
			for (Object tagObject : list) {
				Tag tag = (Tag) tagObject;
				addTag(item, tag);
			}
		}
	}

	/**
	 * Returns null when no row or more than one row has the id; the cursor is closed on every
	 * path, including the early return.
	 */
	@Override
	public EventSummary getStatisticsById(long id) {
		String whereClause = "_id = " + Long.toString(id);
		Cursor cursor = null;
		EventSummary result = null;
		try {
			cursor = db.query("statistics", statisticsColumns, whereClause,
					null, null, null, null);
			// Exactly one match is required, since _id is the key.
			if (cursor.getCount() != 1) {
				return null;
			}
			cursor.moveToFirst();
			result = cursorToStatistics(cursor);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Same rows as getDiagramList, but in an array sized from the cursor count, so the array has
	 * no unused slots.
	 */
	@Override
	public synchronized DataSeries[] getDiagrams(long id) {
		String where = "_id_statistics = " + Long.toString(id);
		Cursor cursor = db.query("diagrams", diagramColumns, where, null, null,
				null, null);
		DataSeries[] list = new DataSeries[cursor.getCount()];
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			int i = 0;
			while (!cursor.isAfterLast()) {
				DataSeries diagram = cursorToDiagram(cursor);
				list[i++] = diagram;
				cursor.moveToNext();
			}
		}
		cursor.close();
		return list;
	}

	/**
	 * Removes only the tags row; existing tagsrelation rows for it remain, and getTags then
	 * returns null for them because getTag finds no row.
	 */
	@Override
	public int deleteTag(Tag tag) {
		String where = "_id = " + Long.toString(tag.getId());
		return db.delete("tags", where, null);
	}

	/**
	 * Any database exception is rethrown unchecked, so callers see failures as RuntimeException.
	 */
	@Override
	public void saveRecord(Segment record) {
		try {
			ContentValues value = new ContentValues();
			// The parent statistics id is taken from the segment's stop-millis field, matching how
			// cursorToRecord fills it.
			value.put("_id_statistics", record.getStopMillis());
			value.put("filename", record.getName());
			value.put("start", record.getStartIndex());
			value.put("stop", record.getStopIndex());
			value.put("maxDb", record.getMaxLevel());
			value.put("minDb", record.getMinLevel());
			value.put("averageDB", record.getMeanLevel());
			value.put("comment", record.getLabel());
			// A negative start-millis marks an unsaved segment; after insert it holds the new row
			// id, so a second call updates instead of inserting again.
			if (record.getStartMillis() < 0) {
				long id = db.insert("records", null, value);
				record.setStartMillis(id);
			} else {
				String where = "_id=" + record.getStartMillis();
				db.update("records", value, where, null);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * True when at least one session links to the tag; the inner finally closes the cursor, and
	 * the outer one finds it already closed.
	 */
	@Override
	public boolean isTagUsed(Tag tag) {
		String whereClause = "_id_tags = " + Long.toString(tag.getId());
		Cursor cursor = null;
		int i = 0;
		try {
			cursor = db.query("tagsrelation",
					tagRelationColumns, whereClause, null, null, null, null);
			try {
				i = cursor.getCount();
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return i >= 1;
	}

	/**
	 * Finds the session whose start is the smallest value strictly greater than this one's;
	 * sessions with an equal start are not returned.
	 */
	@Override
	public EventSummary getNextStatistics(EventSummary statistics) {
		// The start time is a long concatenated into the clause, so no quoting is involved.
		String whereClause = "start > " + statistics.getStartMillis();
		Cursor cursor = null;
		EventSummary result = null;
		try {
			cursor = db.query("statistics", statisticsColumns, whereClause, null,
					null, null, "start ASC LIMIT 1");
			if (cursor.getCount() != 1) {
				return null;
			}
			cursor.moveToFirst();
			result = cursorToStatistics(cursor);
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return result;
	}

	/**
	 * A negative id means insert; the generated id is then stored on the tag. The read-only flag
	 * is stored as 1 or 0.
	 */
	@Override
	public void saveTag(Tag tag) {
		try {
			ContentValues value = new ContentValues();
			value.put("tagName", tag.getName());
			value.put("resourceID", tag.getResourceId());
			value.put("readOnly", tag.isReadOnly() ? 1 : 0);
			if (tag.getId() < 0) {
				long id = db.insert("tags", null, value);
				tag.setId(id);
			} else {
				String where = "_id=" + tag.getId();
				db.update("tags", value, where, null);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Counts link rows for the exact tag and session pair; any count of one or more gives true.
	 */
	@Override
	public boolean hasTag(Tag tag, EventSummary statistics) {
		String whereClause = "_id_tags = " + Long.toString(tag.getId())
				+ " AND _id_statistics = "
				+ Long.toString(statistics.getEventId());
		Cursor cursor = db.query("tagsrelation", tagRelationColumns,
				whereClause, null, null, null, null);
		int i = cursor.getCount();
		cursor.close();
		return i >= 1;
	}

	/**
	 * Newest first by start; an empty table gives a zero-length array, not null.
	 */
	@Override
	public EventSummary[] getAllStatistics() {
		Cursor cursor = null;

		EventSummary[] result;
		try {
			cursor = db.query("statistics", statisticsColumns, null, null, null,
					null, "start DESC");
			result = new EventSummary[cursor.getCount()];
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				int i = 0;
				while (!cursor.isAfterLast()) {
					EventSummary statistics = cursorToStatistics(cursor);
					result[i++] = statistics;
					cursor.moveToNext();
				}
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * The numbered comments give each value's cursor index in cursorToStatistics, so a row written
	 * here reads back into the same fields.
	 */
	@Override
	public void saveStatistics(EventSummary statistics) {
		try {
			ContentValues value = new ContentValues();

			value.put("start", statistics.getStartMillis());		// 1
			value.put("stop", statistics.getStopMillis());			// 2
			value.put("recordCount", statistics.getPendingCount());	// 3
			value.put("snoreDuration", statistics.getRingIndex());	// 4
			value.put("batteryStart", statistics.getDurationMillis());	//5
			value.put("batteryStop", statistics.getWindowSize()); 	// 6
			value.put("maxDb", statistics.getMaxLevel()); 			// 7
			value.put("minDb", statistics.getMinLevel()); 			// 8
			value.put("averageDB", statistics.getMeanLevel()); 		// 9
			value.put("comment", statistics.getLabel());	 		// 10
			value.put("filename", statistics.getNote()); 			// 11
			value.put("usercomment", statistics.getCategory()); 	// 12
			value.put("format", statistics.getPriority()); 			// 13
			value.put("rating", statistics.getRetryCount()); 		// 14
			if (statistics.getEventId() < 0) {
				long id = db.insert("statistics", null, value);
				statistics.setEventId(id);
			} else {
				String where = "_id=" + statistics.getEventId();
				db.update("statistics", value, where, null);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Same insert-or-update rule as the other save methods, keyed on the event id.
	 */
	@Override
	public void saveEvent(Event event) {
		try {
			ContentValues value = new ContentValues();
			value.put("_id_statistics", event.getStatisticsId());
			value.put("type", event.getType());
			value.put("milliseconds", event.getMilliseconds());
			value.put("comment", event.getComment());
			value.put("doubleValue", event.getDoubleValue());
			value.put("longValue", event.getLongValue());
			// Stored as 1 or 0 to match the read in cursorToEvent.
			value.put("booleanValue", event.getBooleanValue() ? 1 : 0);
			if (event.getId() < 0) {
				long id = db.insert("events", null, value);
				event.setId(id);
			} else {
				String where = "_id=" + event.getId();
				db.update("events", value, where, null);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Each name in the string-array resource becomes a read-only Tag passed to saveTag, which
	 * inserts it when its id is negative; no resource ID is set.
	 */
	@Override
	public void importTags(Context context, int from) {
		String[] tags = context.getResources().getStringArray(from);
		for (String name : tags) {
			Tag tag = new Tag();
			tag.setName(name);
			tag.setReadOnly(true);
			saveTag(tag);
		}
	}

	/**
	 * Picks the session with the highest start; null on an empty table.
	 */
	@Override
	public EventSummary getLatestStatistics() {
		Cursor cursor = null;
		EventSummary result = null;

		try {
			cursor = db.query("statistics", statisticsColumns, null, null, null,
					null, "start DESC LIMIT 1");
			if (cursor.getCount() != 1) {
				return null;
			}
			cursor.moveToFirst();
			result = cursorToStatistics(cursor);
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return result;
	}

	/**
	 * The session's note holds the path of its recording file; nothing happens when it is null or
	 * the file is absent, and the delete result is not checked.
	 */
	public void deleteRecordingFile(EventSummary statistics) {
		if (statistics.getNote() != null) {
			File f = new File(statistics.getNote());
			if (f.exists()) {
				f.delete();
			}
		}
	}

	/**
	 * Removes one diagrams row by its id.
	 */
	public void deleteDiagram(DataSeries diagram) {
		String where = "_id = " + Long.toString(diagram.getId());
		db.delete("diagrams", where, null);
	}

	/**
	 * List form of getDiagrams, used by deleteStatistics to find the rows to remove.
	 */
	public List getDiagramList(long id) {
		String where = "_id_statistics = " + Long.toString(id);
		Cursor cursor = db.query("diagrams", diagramColumns, where, null, null,
				null, null);
		List<DataSeries> list = new ArrayList<DataSeries>();
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				DataSeries diagram = cursorToDiagram(cursor);
				list.add(diagram);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return list;
	}

	/**
	 * Runs a single-value count query; isEmpty relies on it.
	 */
	public long countStatistics() {
		SQLiteStatement statement = db.compileStatement("select count(*) from statistics");
		return statement.simpleQueryForLong();
	}

	/**
	 * Deletes the file whose path is the segment name, if it exists; the database row is left
	 * alone.
	 */
	@Override
	public void deleteFile(Segment record) {
		if (record.getName() != null) {
			File f = new File(record.getName());
			if (f.exists()) {
				f.delete();
			}
		}
	}

	/**
	 * Resolves each link row to its Tag through getTag, one query per link; an entry is null when
	 * the tag row is missing.
	 */
	@Override
	public List getTags(EventSummary statistics) {
		ArrayList<Tag> list = new ArrayList<>();
		String whereClause = "_id_statistics = "
				+ Long.toString(statistics.getEventId());
		Cursor cursor = null;
		try {
			cursor = db.query("tagsrelation",
					tagRelationColumns, whereClause, null, null, null, null);
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					cursor.getLong(0);
					cursor.getLong(1);
					long id_tags = cursor.getLong(2);
					// Index 2 is _id_tags in tagRelationColumns.
					Tag tag = getTag(id_tags);
					list.add(tag);
					cursor.moveToNext();
				}
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Produces one Record per tag, one for untagged sessions labelled with an empty string, and
	 * one for all sessions labelled with unresolvedName, each weighted as ring-index total times
	 * 100 over total session length. Only sessions longer than 7,200,000 ms count. For one
	 * qualifying session of 10,800,000 ms with a ring index of 540,000, the weight is 540,000 *
	 * 100 / 10,800,000 = 5.0.
	 */
	@Override
	public List getTagStatistics(String unresolvedName) {
		List<Record> records = new ArrayList<Record>();
		Iterator it = getAllTags().iterator();
		while (it.hasNext()) {
			Tag tag = (Tag) it.next();
			List list = getStatisticsForTag(tag);
			if (list.size() > 0) {
				Record record = new Record();
				record.setLabel(tag.getName());
				// Provisional count of linked sessions; overwritten below with the number of
				// sessions that passed the length filter.
				record.setCount(list.size());
				long recordTime = 0;
				long snoreTime = 0;
				int count = 0;
				for (Object obj : list) {
					EventSummary s = (EventSummary) obj;
					// only sessions longer than two hours are counted
					if (s != null && s.getStopMillis() - s.getStartMillis() > 7200000L) {
						recordTime += s.getStopMillis() - s.getStartMillis();
						snoreTime += s.getRingIndex();
						count++;
					}
				}
				// count above zero guarantees recordTime is positive, so the division cannot be by
				// zero; tags whose sessions are all too short are left out.
				if (count > 0) {
					record.setCount(count);
					record.setWeight(snoreTime * 100.0f / recordTime);
					records.add(record);
				}
			}
		}
		// Second pass over every session, keeping those with no tag links.
		List listAll = getAllStatisticsList();
		int countAll = 0;
		long recordTimeAll = 0;
		long snoreTimeAll = 0;
		it = listAll.iterator();
		while (it.hasNext()) {
			EventSummary s = (EventSummary) it.next();
			List tags = ((StatisticsStore) this).getTags(s);
			// A session whose links all point to deleted tags still has a non-empty list, since
			// getTags includes null entries, so it is not treated as untagged.
			if (tags.size() == 0) {
				if (s.getStopMillis() - s.getStartMillis() > 7200000L) {
					recordTimeAll += s.getStopMillis() - s.getStartMillis();
					snoreTimeAll += s.getRingIndex();
					countAll++;
				}
			}
		}
		// The empty label distinguishes the untagged entry from real tag names.
		if (countAll > 0) {
			Record record2 = new Record();
			record2.setLabel("");
			record2.setCount(countAll);
			record2.setWeight(snoreTimeAll * 100.0f / recordTimeAll);
			records.add(record2);
		}
		// Third pass over every session, tagged or not, for the overall entry.
		long recordTimeSum = 0;
		long snoreTimeSum = 0;
		int countAllSum = 0;
		it = listAll.iterator();
		while (it.hasNext()) {
			EventSummary s = (EventSummary) it.next();
			long length = s.getStopMillis() - s.getStartMillis();
			if (length > 7200000L) {
				recordTimeSum += length;
				snoreTimeSum += s.getRingIndex();
				countAllSum++;
			}
		}
		// Added only when the summed ring index is positive, unlike the other two entries, which
		// need only one qualifying session.
		if (snoreTimeSum > 0) {
			Record record2 = new Record();
			record2.setLabel(unresolvedName);
			record2.setCount(countAllSum);
			record2.setWeight(snoreTimeSum * 100.0f / recordTimeSum);
			records.add(record2);
		}
		// Sorts by weight, highest first; equal weights compare as 0, so the stable sort keeps
		// their insertion order.
		Comparator c = new Comparator() {
			public int compare(Object object1, Object object2) {
				Record r1 = (Record) object1;
				Record r2 = (Record) object2;
				if (r1.getWeight() > r2.getWeight()) {
					return -1;
				}
				if (r1.getWeight() == r2.getWeight()) {
					return 0;
				}
				return +1;
			}
		};
		Collections.sort(records, c);
		return records;
	}

	/**
	 * Returns null when the id matches no row, which is how dangling links show up in getTags.
	 */
	public Tag getTag(long id) {
		String whereClause = "_id = " + Long.toString(id);
		Cursor cursor = null;
		Tag result = null;
		try {
			cursor = db.query("tags", tagColumns,
					whereClause, null, null, null, null);
			if (cursor.getCount() != 1) {
				return null;
			}
			cursor.moveToFirst();
			result = cursorToTag(cursor);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Clearing instance makes the next open build a fresh helper and database; getInstance must
	 * not be called again until open has run.
	 */
	@Override
	public void close() {
		db.close();
		helper.close();
		instance = null;
	}

	/**
	 * List counterpart of getAllStatistics, also ordered newest first.
	 */
	@Override
	public List getAllStatisticsList() {
		List<EventSummary> result;
		Cursor cursor = null;
		try {
			cursor = db.query("statistics", statisticsColumns, null, null, null,
					null, "start DESC");
			result = new ArrayList<EventSummary>();
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					EventSummary statistics = cursorToStatistics(cursor);
					result.add(statistics);
					cursor.moveToNext();
				}
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Deletes files in the app data directory that end in 3gp or mp4 and are not the recording
	 * path of any stored session; other files are never touched.
	 */
	@Override
	public void deleteLostFiles(Context context) {
		String appPath = FileUtils.getAppDataPath(context);
		File filePath = new File(appPath);
		File[] files = filePath.listFiles();
		// Goes through the shared instance, which is this object after open.
		EventSummary[] statisticsArray = getInstance().getAllStatistics();
		for (File file : files) {
			boolean found = false;
			for (EventSummary statistics : statisticsArray) {
				String note = statistics.getNote();
				// Exact string match between the stored note and the file's path, so a note
				// written in a different path form will not match and that file is deleted.
				if (note != null && note.equals(file.getPath()))
					found = true;
			}
			if (!found) {
				String extension = TextUtils2.getExtension(file.getName());
				// Extensions are compared exactly with "3gp" and "mp4".
				if (extension.equals("3gp") || extension.equals("mp4")) {
					if (file.delete()) {
						logger.log(Level.INFO,
								"delete lost file " + file.getName());
					} else {
						logger.log(Level.WARNING,
								"can not delete lost file" + file.getName());
					}
				}
			}
		}
	}


	/**
	 * The trimmed name is used as a LIKE pattern, so SQLite matches ASCII letters
	 * case-insensitively and any % or _ in it acts as a wildcard.
	 */
	@Override
	public boolean tagExists(String unresolvedName) {
		String where = "tagName LIKE ?";
		Cursor c = null;
		int count = 0;
		try {
			c = db.query("tags", tagColumns,
					where, new String[] { unresolvedName.trim() }, null, null, null);
			count = c.getCount();
		} finally {
			if (c != null && !c.isClosed()) {
				c.close();
			}
		}
		return count >= 1;
	}

	/**
	 * Returns the number of link rows removed; a null tag removes nothing and returns 0.
	 */
	@Override
	public int deleteTagRelation(EventSummary s, Tag t) {
		if (t != null) {
			String where = "_id_tags = " + Long.toString(t.getId())
					+ " AND _id_statistics = " + Long.toString(s.getEventId());
			return db.delete("tagsrelation", where, null);
		} else {
			return 0;
		}
	}

	/**
	 * Returns the session's events of type 12, ordered by _id.
	 */
	@Override
	public List getTypedEvents12(long eventId) {
		String where = "_id_statistics = " + Long.toString(eventId)
				+ " AND type = 12";
		Cursor cursor = db.query("events",
				eventColumns, where, null, null, null, "_id ASC");
		List<Event> list = new ArrayList<Event>();
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Event event = cursorToEvent(cursor);
				list.add(event);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return list;
	}

	/**
	 * Same LIKE matching as tagExists; when several tags match, the first row returned is used.
	 */
	@Override
	public Tag getTagByName(String name) {
		Cursor cursor = null;
		Tag result = null;
		String where = "tagName LIKE ?";
		try {
			cursor = db.query("tags", tagColumns, where,
					new String[] { name.trim() }, null, null, null);
			// No match gives null rather than an empty Tag.
			if (cursor.getCount() < 1) {
				return null;
			}
			cursor.moveToFirst();
			result = cursorToTag(cursor);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * True only when the statistics table has no rows; the other tables are not checked.
	 */
	@Override
	public boolean isEmpty() {
		return countStatistics() == 0;
	}

	@Override
	public void saveTags(long id, List tags) {

	}

	/**
	 * Removes all record rows of a session in one statement and returns how many went; their files
	 * are not deleted.
	 */
	@Override
	public int deleteRecords(long statisticsId) {
		String where = "_id_statistics = " + Long.toString(statisticsId);
		return db.delete("records", where, null);
	}

	/**
	 * Writes the series as CSV text into the data column, which cursorToDiagram parses back with
	 * loadCsv.
	 */
	@Override
	public void saveDiagram(DataSeries diagram) {
		try {
			ContentValues value = new ContentValues();
			value.put("_id_statistics", diagram.getParentId());

			// Every diagram is stored with typ 1.
			value.put("typ", Integer.valueOf(1));

			value.put("name", diagram.getName());
			value.put("data", diagram.toCsv());
			if (diagram.getId() < 0) {
				long id = db.insert("diagrams", null, value);
				diagram.setId(id);
			} else {
				String where = "_id=" + diagram.getId();
				db.update("diagrams", value, where, null);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Segments of a session ordered by the start column ascending.
	 */
	@Override
	public List getRecords(long statisticsId) {
		String where = "_id_statistics = " + Long.toString(statisticsId);
		Cursor cursor = db.query("records", recordColumns, where, null, null,
				null, "start ASC");
		List<Segment> list = new ArrayList<Segment>();
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Segment record = cursorToRecord(cursor);
				list.add(record);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return list;
	}

	/**
	 * The row id comes from the segment's start-millis field, as filled by cursorToRecord and
	 * saveRecord.
	 */
	@Override
	public int deleteRecord(Segment record) {
		String where = "_id = " + Long.toString(record.getStartMillis());
		return db.delete("records", where, null);
	}

	/**
	 * Mirror of getNextStatistics: the latest session whose start is strictly less than this
	 * one's, or null.
	 */
	@Override
	public EventSummary getPreviousStatistics(EventSummary statistics) {
		String whereClause = "start < " + statistics.getStartMillis();
		Cursor cursor = null;
		EventSummary result = null;

		try {
			cursor = db.query("statistics", statisticsColumns, whereClause, null,
					null, null, "start DESC LIMIT 1");
			if (cursor.getCount() != 1) {
				return null;
			}
			cursor.moveToFirst();
			result = cursorToStatistics(cursor);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;

	}

	/**
	 * Inserts a link row on each call without checking for an existing pair; hasTag reports
	 * whether one is already there.
	 */
	@Override
	public void addTag(EventSummary item, Tag tag) {
		try {
			ContentValues value = new ContentValues();
			value.put("_id_statistics", item.getEventId());
			value.put("_id_tags", tag.getId());
			db.insert("tagsrelation", null, value);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

	}

	/**
	 * Removes every event of a session regardless of type and returns the number removed.
	 */
	@Override
	public int deleteEvents(long eventId) {
		String where = "_id_statistics = " + Long.toString(eventId);
		return db.delete("events", where, null);
	}

	/**
	 * Returns the session's diagram named "max", or an empty series with that name when none
	 * exists, so callers never receive null.
	 */
	@Override
	public DataSeries getMaxDiagram(long statisticsId) {
		String where = "_id_statistics = " + Long.toString(statisticsId);
		Cursor cursor = db.query("diagrams", diagramColumns, where, null, null,
				null, null);
		DataSeries diagram = new MemorySeries("max");
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				// Stops at the first row named "max"; any later one is ignored.
				if (cursor.getString(3).equals("max")) {
					diagram = cursorToDiagram(cursor);
					break;
				}
				cursor.moveToNext();
			}
		}
		cursor.close();
		return diagram;
	}

	/**
	 * All tags ordered by name; getTagStatistics walks them in this order before sorting.
	 */
	@Override
	public List getAllTags() {
		Cursor cursor = null;
		List<Tag> result;
		try {
			cursor = db.query("tags", tagColumns,
					null, null, null, null, "tagName ASC");
			result = new ArrayList<Tag>();
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					Tag tag = cursorToTag(cursor);
					result.add(tag);
					cursor.moveToNext();
				}
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Every event of the session, of any type, ordered by _id.
	 */
	@Override
	public List getEvents(long id) {
		String where = "_id_statistics = " + Long.toString(id);
		Cursor cursor = db.query("events", eventColumns, where, null, null,
				null, "_id ASC");
		List<Event> list = new ArrayList<Event>();
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Event event = cursorToEvent(cursor);
				list.add(event);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return list;
	}

	/**
	 * Runs the full next-session query and discards the row.
	 */
	@Override
	public boolean hasNextStatistics(EventSummary statistics) {
		return getNextStatistics(statistics) != null;
	}

	/**
	 * Returns the session's events of type 11, ordered by _id.
	 */
	@Override
	public List getTypedEvents11(long eventId) {
		String where = "_id_statistics = " + Long.toString(eventId)
				+ " AND type = 11";
		Cursor cursor = db.query("events",
				eventColumns, where, null, null, null, "_id ASC");
		List<Event> list = new ArrayList<Event>();
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Event event = cursorToEvent(cursor);
				list.add(event);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return list;
	}

	/**
	 * Fills a fixed-size array with the same ordering and column mapping as getRecords.
	 */
	@Override
	/**
	 * Read records for statistics from database
	 */
	public Segment[] getRecordArray(long id) {
		String where = "_id_statistics = " + Long.toString(id);
		Cursor cursor = db.query("records", recordColumns, where, null, null,
				null, "start ASC");
		Segment[] list = new Segment[cursor.getCount()];
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			int i = 0;
			while (!cursor.isAfterLast()) {
				Segment record = cursorToRecord(cursor);
				list[i++] = record;
				cursor.moveToNext();
			}
		}
		cursor.close();
		return list;
	}

	/**
	 * Searches all sessions for type 100 or 222 events whose comment contains the text, by
	 * wrapping it in % for LIKE; no ordering is requested.
	 */
	@Override
	public List findEventsByComment(String comment) {
		String where = "comment LIKE ? AND (type = 100 OR type = 222 )";
		Cursor cursor = db.query("events",
				eventColumns, where, new String[] { "%" + comment + "%" },
				null, null, null);
		List<Event> list = new ArrayList<Event>();
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Event event = cursorToEvent(cursor);
				list.add(event);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return list;
	}


	/**
	 * Sums stop index minus start index over the session's segments; for segments 0 to 500 and 800
	 * to 1200 the result is 500 + 400 = 900, and 0 with no segments.
	 */
	@Override
	public long getRecordingDuration(EventSummary statistics) {
		long l = 0;
		List records = getRecords(statistics.getEventId());
		for (Object object : records) {
			Segment r = (Segment) object;
			l += r.getStopIndex() - r.getStartIndex();
		}
		return l;
	}

	/**
	 * Returns the session's events of type 100 or 222, ordered by _id.
	 */
	@Override
	public List getMarkedEvents(long statisticsId) {
		String where = "_id_statistics = " + Long.toString(statisticsId)
				+ " AND (type = 100 OR type = 222 )";
		Cursor cursor = db.query("events",
				eventColumns, where, null, null, null, "_id ASC");
		List<Event> list = new ArrayList<Event>();
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Event event = cursorToEvent(cursor);
				list.add(event);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return list;
	}
}
