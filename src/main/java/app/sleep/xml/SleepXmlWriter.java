/*
 * Exports sleep sessions as indented UTF-8 XML through an XmlSerializer, in the layout that
 * SleepXmlReader reads back. Callers run startDocument, which opens the root and session-list
 * elements, then writeSession once per session, then finishDocument, which closes both and ends
 * the document. The serializer returned by startDocument carries the open elements between these
 * calls.
 */
package app.sleep.xml;

import android.util.Xml;

import app.chart.DataSeries;
import store.Tag;
import syvaro.EventSummary;
import syvaro.SyvaRoService2;
import syvaro.NoiseSample;
import syvaro.Segment;

import java.io.IOException;
import java.io.Writer;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.logging.Logger;

import org.xmlpull.v1.XmlSerializer;

public abstract class SleepXmlWriter {
	private static final Logger log=Logger.getLogger(SleepXmlWriter.class.getName());
	/**
	 * The pattern "0" writes whole decibels, so a level of 42.6 becomes "43".
	 */
	private static final DecimalFormat decibelFormat=new DecimalFormat("0");
	
	private static String formatDate(long time) {
		// Formats in the device's default time zone to whole seconds, with no offset written.
		Calendar calendar=Calendar.getInstance();
		calendar.setTimeInMillis(time);
		SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		return simpleDateFormat.format(calendar.getTimeInMillis());
	}

	private static String formatDateMillis(long time) {
		// Same as formatDate but with three millisecond digits; used for noise timestamps.
		Calendar calendar=Calendar.getInstance();
		calendar.setTimeInMillis(time);
		SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
		return simpleDateFormat.format(calendar.getTimeInMillis());
	}

	
	public static void finishDocument(XmlSerializer serializer,Writer writer) throws IOException {
		serializer.endTag("","snoreClockSleepSessions");
		serializer.endTag("","snoreClockDocument");
		serializer.endDocument();
	}

	public static XmlSerializer startDocument(SyvaRoService2 service,List sessions,Writer writer) throws IOException {
		XmlSerializer serializer=Xml.newSerializer();
		serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output",true);
		serializer.setOutput(writer);
		serializer.startDocument("UTF-8",true);
		serializer.startTag("","snoreClockDocument");
		serializer.attribute("","version","1");
		// The count is the list size, even though the sessions are written later by separate
		// writeSession calls.
		writeTextTag(serializer,"count",Long.toString(sessions.size()));
		serializer.startTag("","snoreClockSleepSessions");
		return serializer;
	}

	private static void writeDateTag(XmlSerializer serializer,String tag,long date) throws IOException {
		serializer.startTag("",tag);
		serializer.text(formatDate(date));
		serializer.endTag("",tag);
	}

	private static void writeDateMillisTag(XmlSerializer serializer,String tag,long date) throws IOException {
		serializer.startTag("",tag);
		serializer.text(formatDateMillis(date));
		serializer.endTag("",tag);
	}
	
	//writes one sleep session with its tags, snoring phases and noise entries
	public static void writeSession(XmlSerializer serializer,SyvaRoService2 service,EventSummary sessionData) throws IOException {
		// Writes the session fields in the order readSession expects, ending with comment, where
		// the reader saves the session. Tags and snoring are written only when present, and a
		// noise element is always written, even when empty.
		serializer.startTag("","sleepSession");
		writeDateTag(serializer,"start",sessionData.getStartMillis());
		writeDateTag(serializer,"stop",sessionData.getStopMillis());
		serializer.startTag("","batteryStart");
		// batteryStart holds the duration and batteryStop the window size, and the reader maps
		// them back the same way.
		serializer.text(Long.toString(sessionData.getDurationMillis()));
		serializer.endTag("","batteryStart");
		serializer.startTag("","batteryStop");
		serializer.text(Long.toString(sessionData.getWindowSize()));
		serializer.endTag("","batteryStop");
		writeTextTag(serializer,"filename",sessionData.getNote());
		writeTextTag(serializer,"comment",sessionData.getLabel());
		List<Tag> tags=service.getStorage().getTags(sessionData);
		if(tags.size()>0) {
			serializer.startTag("","tags");
			for(Tag tag:tags) {
				writeTextTag(serializer,"tag",tag.getName());
			}
			serializer.endTag("","tags");
		}
		//write snoring
		Segment[] segmentData=service.getPatterns(sessionData.getEventId());
		if(segmentData.length>0) {
			serializer.startTag("","snoring");
			for(Segment w:segmentData) {
				serializer.startTag("","snoringPhase");
				writeDateTag(serializer,"start",w.getStartIndex());
				writeDateTag(serializer,"stop",w.getStopIndex());
				serializer.endTag("","snoringPhase");
			}
			serializer.endTag("","snoring");
		}
		//write noise
		serializer.startTag("","noise");
		DataSeries maxSeries=null;
		DataSeries[] dSeries=service.getStorage().getDiagrams(sessionData.getEventId());
		// Only the series named max is exported, and if several share that name, the last one
		// found wins.
		if(dSeries!=null && dSeries.length>0) {
			for(DataSeries s:dSeries) {
				if(s.getName().equals("max")) {
					maxSeries=s;
				}
			}
		}
		if(maxSeries!=null) {
			for(int i=0;i<maxSeries.size();i++) {
				serializer.startTag("","entry");
				NoiseSample noise=maxSeries.get(i);
				writeDateMillisTag(serializer,"timestamp",noise.getTimeMillis());
				serializer.startTag("","dB");
				serializer.text(decibelFormat.format(noise.getLevel()));
				serializer.endTag("","dB");
				serializer.endTag("","entry");
			}
		}
		serializer.endTag("","noise");
		serializer.endTag("","sleepSession");
	}

	private static void writeTextTag(XmlSerializer serializer,String tag,String value) throws IOException {
		serializer.startTag("",tag);
		// A null value still yields an empty element, which the reader takes as empty text.
		if(value!=null) serializer.text(value);
		else serializer.text("");
		serializer.endTag("",tag);
	}
	
}
