/*
 * Mutable bean for one stored event. It holds the id of the session it belongs to, a type code, a
 * time in milliseconds, a comment and three value slots of different types. Every field except the
 * id starts at zero, false or null until its setter is called.
 */
package store;

/**
 * An event of a night: a snore phase's start or end, a detector result, an anti-snore action or a
 * log code ("#S3", "#E4"). An id below 0 means not saved yet.
 */
public class Event {

	private long id = -1;
	/**
	 * Links the event to its session; the store tests set it to the session's event id before
	 * saving the event.
	 */
	private long statisticsId;
	private int type;
	private long milliseconds;
	private String comment;
	/**
	 * The double, long and boolean slots are present on every event, and any slot that is never
	 * set reads back as 0 or false.
	 */
	private double doubleValue;
	private long longValue;
	private boolean booleanValue;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getStatisticsId() {
		return statisticsId;
	}

	public void setStatisticsId(long statisticsId) {
		this.statisticsId = statisticsId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getMilliseconds() {
		return milliseconds;
	}

	public void setMilliseconds(long milliseconds) {
		this.milliseconds = milliseconds;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public double getDoubleValue() {
		return doubleValue;
	}

	public void setDoubleValue(double doubleValue) {
		this.doubleValue = doubleValue;
	}

	public long getLongValue() {
		return longValue;
	}

	public void setLongValue(long longValue) {
		this.longValue = longValue;
	}

	public boolean getBooleanValue() {
		return booleanValue;
	}

	public void setBooleanValue(boolean booleanValue) {
		this.booleanValue = booleanValue;
	}
}
