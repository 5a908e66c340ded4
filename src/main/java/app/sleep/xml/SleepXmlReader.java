/*
 * Imports sleep sessions from the XML that SleepXmlWriter produces, walking an XmlPullParser event
 * by event and storing what it reads through the StatisticsDatabase instance. readSession handles
 * one sleepSession element and hands the tags, snoring and noise elements to their own readers
 * while the parser sits on their start tag. Each sub-reader consumes events up to its closing tag
 * and returns without advancing, so the caller's next parser.next() moves past that tag. The text
 * of the latest text event is kept and applied when the matching end tag arrives.
 */
package app.sleep.xml;

import android.util.Xml;

import app.billing2.TimeUtils;
import app.chart.DataSeries;
import app.chart.MemorySeries;
import store.StatisticsStore;
import store.Tag;
import syvaro.EventSummary;
import syvaro.NoiseSample;
import syvaro.Segment;

import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class SleepXmlReader {
	
	private static final Logger log=Logger.getLogger(SleepXmlReader.class.getName());
	
	//parse noise entries of xml file
	public static int readNoise(XmlPullParser parser,EventSummary session)throws IOException, XmlPullParserException {
		// Starts from the current event, the noise start tag, rather than calling next(). Each
		// entry start tag adds a fresh sample to the max series at once, and the later timestamp
		// and dB end tags fill in that latest sample. Returns the number of entry tags seen.
		int eventType=parser.getEventType();
		StatisticsStore store=StatisticsDatabase.getInstance();
		DataSeries maxSeries=new MemorySeries("max");
		maxSeries.setParentId(session.getEventId());
		boolean done=false;
		NoiseSample sample=null;
    	String text = "";
    	int entries=0;

		while(!done) {
			String tagname = parser.getName();
			if(eventType == XmlPullParser.START_TAG) {
				if(tagname.equalsIgnoreCase("entry")) {
					sample = NoiseSample.empty();
					maxSeries.addPoint(sample);
					entries++;
				}
			} else
			if(eventType == XmlPullParser.TEXT) {
				text = parser.getText();
			} else
			if(eventType == XmlPullParser.END_TAG) {
				if(tagname.equalsIgnoreCase("noise"))  {
					if(maxSeries.getParentId()!=-1) store.saveDiagram(maxSeries);
					done = true;
				} else
				if(tagname.equalsIgnoreCase("timestamp")) {
					sample.timeMillis=parseDate(text);
				} else
				if(tagname.equalsIgnoreCase("dB")) {
					sample.level=parseDouble(text);
				} else
				if(eventType == XmlPullParser.END_DOCUMENT) done = true;
			}
			if(!done) {
				eventType = parser.next();
			}
		}
		return entries;
	}
	
	//read an xml sleep session
	public static boolean readSession(XmlPullParser parser,EventSummary session)throws IOException, XmlPullParserException {
		// Advances once before looking at any event, and loads the stored sessions a single time
		// up front for the overlap test. Returns false only when the session was skipped as
		// overlapping.
		int eventType=parser.next();
		StatisticsStore store=StatisticsDatabase.getInstance();
    	List<EventSummary> sessions = store.getAllStatisticsList();
    	boolean savedStatistics=true;
    	String text = "";
    	boolean done=false;
		while(!done) {
			String tagname = parser.getName();
			if(eventType == XmlPullParser.START_TAG) {
				// An empty element has no text event, so it must not keep the text before it.
				text = "";
				if(tagname.equalsIgnoreCase("tags")) {
					// The sub-readers consume their own nested start and stop tags, which would
					// otherwise be taken as the session's start and stop.
					readTags(parser,session);
				} else
				if(tagname.equalsIgnoreCase("snoring")) {
					readSnoring(parser,session);
				} else
				if(tagname.equalsIgnoreCase("noise")) {
					readNoise(parser,session);
				}
			} else
			if(eventType == XmlPullParser.TEXT) {
				text = parser.getText();
			} else
			if(eventType == XmlPullParser.END_TAG) {
				if(tagname.equalsIgnoreCase("sleepSession")) {
					done =true;
				} else
				if(tagname.equalsIgnoreCase("start")) {
					session.setStartMillis(parseDate(text));
				} else
				if(tagname.equalsIgnoreCase("stop")) {
					session.setStopMillis(parseDate(text));
				} else
				if(tagname.equalsIgnoreCase("batteryStart")) {
					// batteryStart and batteryStop carry the duration and the window size,
					// matching how SleepXmlWriter fills them.
					session.setDurationMillis(parseLong(text));
				} else
				if(tagname.equalsIgnoreCase("batteryStop")) {
					session.setWindowSize(parseLong(text));
				} else
				if(tagname.equalsIgnoreCase("filename")) {
					session.setNote(text);
				} else
				if(tagname.equalsIgnoreCase("comment")) {
					// The session is checked and saved at the comment end tag, so start and stop
					// must already be set. In the writer's order, tags, snoring and noise follow
					// after this save.
					session.setLabel(text);
					boolean doSave=!overlapsAny(sessions,session);
					if(doSave) {
						store.saveStatistics(session);
					} else {
						savedStatistics=false;
						log.log(Level.WARNING,"import was ignored overlaps with other session "+ TimeUtils.formatDayMonthYear(session.getStartMillis())+" "+TimeUtils.formatMinutesSeconds(session.getStartMillis()));
					}
				}
			}else
			if(eventType == XmlPullParser.END_DOCUMENT) {
				done = true;
			}
			if(!done) {
				eventType = parser.next();
			}
		}		
		return savedStatistics;
	}

	//parse snoring entries of xml file
	public static int readSnoring(XmlPullParser parser,EventSummary session)throws IOException, XmlPullParserException {
		// Like readNoise, starts on the snoring start tag without advancing. Each snoringPhase
		// gets a new Segment whose setStopMillis holds the session's event id, and the phase is
		// saved at its stop tag only if that value is not -1. Returns 1 once the closing snoring
		// tag is reached, or 0 if the document ends first.
		int eventType=parser.getEventType();
		StatisticsStore store=StatisticsDatabase.getInstance();
		boolean done=false;
		Segment Segment=null;
    	String text = "";
    	int entries=0;
		while(!done) {
			String tagname=parser.getName();
			if(eventType == XmlPullParser.START_TAG) {
				if(tagname.equalsIgnoreCase("snoringPhase")) {
					Segment=new Segment();
					Segment.setStopMillis(session.getEventId());
				}
			} else
			if(eventType == XmlPullParser.TEXT) {
				text = parser.getText();
			} else
			if(eventType == XmlPullParser.END_TAG) {
				if(tagname.equalsIgnoreCase("snoring"))  {
					entries++;
					done = true;
				} else
				if(tagname.equalsIgnoreCase("start")) {
					Segment.setStartIndex(parseDate(text));
				} else
				if(tagname.equalsIgnoreCase("stop")) {
					Segment.setStopIndex(parseDate(text));
					if(Segment.getStopMillis()!=-1) store.saveRecord(Segment);
				}
			} else
			if(eventType == XmlPullParser.END_DOCUMENT) done = true;
			if(!done) {
				eventType = parser.next();
			}
		}
		return entries;
	}
	
	//parse the tags of a sleep session
	public static void readTags(XmlPullParser parser,EventSummary session)throws IOException, XmlPullParserException {
		// Each tag end tag names the Tag created at its start tag. Blank names, and sessions whose
		// event id is -1, are ignored. A stored tag with the same name is reused, so an existing
		// name is linked rather than saved twice.
		int eventType=parser.getEventType();
		StatisticsStore store=StatisticsDatabase.getInstance();
    	String text = "";
		boolean done=false;
		Tag tag=null;
		while(!done) {
			String tagname=parser.getName();
			if(eventType == XmlPullParser.START_TAG) {
				if(tagname.equalsIgnoreCase("tag")) {
					tag=new Tag();
				}
			} else
			if(eventType == XmlPullParser.TEXT) {
				text = parser.getText();
			} else
			if(eventType == XmlPullParser.END_TAG) {
				if(tagname.equalsIgnoreCase("tags")) {
					done = true;
				} else
				if(tagname.equalsIgnoreCase("tag")) {
					tag.setName(text);
					if(tag.getName().length()>0 && session.getEventId()!=-1) {
						Tag tmpTag=store.getTagByName(tag.getName());
						if(tmpTag==null) {
							store.saveTag(tag);
							store.addTag(session,tag);
						} else {
							store.addTag(session,tmpTag);
						}
					}
				}
			} else
			if(eventType == XmlPullParser.END_DOCUMENT) done = true;
			if(!done) {
				eventType = parser.next();
			}
		}
	}
	
	//returns true if timestamp of session to import overlaps with another existing session. If so, the import is skipped 
	private static boolean overlapsAny(List<EventSummary> sessions,EventSummary sessionExt) {
		// Scans the list and stops at the first stored session whose range overlaps the imported
		// one according to TimeUtils.overlaps, logging both ranges. A null or empty list gives
		// false.
		if(sessions!=null && sessions.size()>0)
		for(EventSummary session:sessions) {
			if(TimeUtils.overlaps(session.getStartMillis(),session.getStopMillis(),sessionExt.getStartMillis(),sessionExt.getStopMillis())) {
				log.log(Level.WARNING,"session "+TimeUtils.isoTimestamp(sessionExt.getStartMillis())+"-"+TimeUtils.isoTimestamp(sessionExt.getStopMillis())+" overlaps with "+TimeUtils.isoTimestamp(session.getStartMillis())+"-"+TimeUtils.isoTimestamp(session.getStopMillis()));
				return true;
			}
		}
		return false;
	}
	
	private static long parseDate(String text) {
		// Returns 0 when the text cannot be parsed, including empty text, so a bad date imports as
		// the epoch instead of aborting the import.
		long dateMilliseconds=0;
		// Uses the same pattern as the writer and sets no zone, so the reading device's default
		// time zone applies. DateFormat.parse(String) ignores text after the match, such as a .SSS
		// fraction.
		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		try {
			Date date = formatter.parse(text);
			dateMilliseconds = date.getTime();
		} catch(ParseException e) {
			e.printStackTrace();
		}
		return dateMilliseconds;
	}
	
	private static double parseDouble(String text) {
		// Unlike parseDate, empty or malformed text throws NumberFormatException, which ends the
		// whole import call.
		return Double.valueOf(text);
	}

	private static long parseLong(String text) {
		return Long.valueOf(text);
	}

	public static XmlPullParser createParser(InputStream is) {
    	// Namespace processing is off, matching the writer's empty namespace, and a null encoding
    	// lets the parser detect it from the stream. If setup fails, the error is only printed and
    	// the parser is still returned.
    	XmlPullParser parser=Xml.newPullParser();
    	try {
    		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
    		parser.setInput(is, null);
    	} catch (XmlPullParserException e) {e.printStackTrace();}
		return parser;
    }

}
