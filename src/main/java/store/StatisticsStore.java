/*
 * Declares every read, write and delete the app performs on its stored nights. Calls are keyed by
 * a session id or by an EventSummary, Segment, Tag or DataSeries. Many methods return a raw List,
 * so callers cast the elements themselves, as the tests do with Event, Tag and Record. The
 * previous, next and latest calls let a caller step through the sessions in order.
 */
package store;

import android.content.Context;

import app.chart.DataSeries;
import syvaro.EventSummary;
import syvaro.Segment;

import java.util.List;

/**
 * The store of the recorded nights: sessions, their snore phases (records), noise curves (diagrams),
 * events and tags. {@link app.sleep.xml.StatisticsDatabase} keeps them in SQLite.
 */
public interface StatisticsStore {
	List getFilteredEvents(long id);
	/**
	 * In StatisticsDatabase, deleting a session also removes its records, events, tag links and
	 * the recording file whose path is stored in its note.
	 */
	void deleteStatistics(EventSummary statistics);
	void addTags(EventSummary item, List list);
	EventSummary getStatisticsById(long id);
	DataSeries[] getDiagrams(long id);
	int deleteTag(Tag tag);
	void saveRecord(Segment record);
	boolean isTagUsed(Tag tag);
	EventSummary getNextStatistics(EventSummary statistics);
	void saveTag(Tag tag);
	boolean hasTag(Tag tag, EventSummary statistics);
	EventSummary[] getAllStatistics();
	void saveStatistics(EventSummary statistics);
	void saveEvent(Event event);
	void importTags(Context context, int from);
	EventSummary getLatestStatistics();
	void deleteFile(Segment record);
	List getTags(EventSummary statistics);
	List getTagStatistics(String unresolvedName);
	void close();
	List getAllStatisticsList();
	void deleteLostFiles(Context context);
	boolean tagExists(String unresolvedName);
	int deleteTagRelation(EventSummary s, Tag t);
	List getTypedEvents12(long eventId);
	Tag getTagByName(String name);
	boolean isEmpty();
	void saveTags(long id, List tags);
	int deleteRecords(long statisticsId);
	void saveDiagram(DataSeries diagram);
	List getRecords(long statisticsId);
	int deleteRecord(Segment record);
	EventSummary getPreviousStatistics(EventSummary statistics);
	void addTag(EventSummary item, Tag tag);
	int deleteEvents(long eventId);
	DataSeries getMaxDiagram(long statisticsId);
	List getAllTags();
	List getEvents(long id);
	boolean hasNextStatistics(EventSummary statistics);
	List getTypedEvents11(long eventId);
	Segment[] getRecordArray(long id);
	List findEventsByComment(String comment);
	/**
	 * In the store test, a single record running from 60 s to 180 s after the session start gives
	 * 120000.
	 */
	long getRecordingDuration(EventSummary statistics);
	List getMarkedEvents(long statisticsId);
}
