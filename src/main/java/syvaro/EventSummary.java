package syvaro;

/**
 * Summary statistics for a captured noise or audio event window.
 */
public class EventSummary {

	/**
	 * Stays -1 until setEventId is called.
	 */
	private long eventId = -1;
	private long startMillis;
	private long stopMillis;
    /**
     * Set independently; it is not derived from startMillis and stopMillis.
     */
    private long durationMillis;
    private long windowSize;
    private long ringIndex;
    private long pendingCount;
    private long retryCount;
    /** mean dB value */
    private double meanLevel;
    /** max dB value */
    private double maxLevel;
    /** min dB value */
    private double minLevel;
    /** sum of the added dB values */
    private double sumLevel;
    /** number of added samples */
    private long sampleCount = 0;
    private long frameCount = 0;
    private long timeoutMillis = 0;
    private double ratio = 0;
    private double offsetLevel = 0;
    private long version = 0;
    private long priority;
	private String category;
    private String label;
    private String note;
    
    
    /**
     * A first sample between 0 and 100 replaces both bounds; for example, 55 makes the minimum and
     * maximum 55. A first sample above 100 leaves minLevel at 100.
     */
    public EventSummary() {
    	super();
    	this.eventId = -1;
    	this.maxLevel = 0.0;
    	this.minLevel = 100.0;
    	this.meanLevel = 0.0;
    	this.sampleCount = 0;
    	this.frameCount = 0;
    	this.timeoutMillis = 0;
    	this.ratio = 0.0;
    	this.offsetLevel = 0.0;
    	this.version = 0;
    }

	/**
	 * Overwrites only the stored maximum. The next addSample compares against this value.
	 */
	public void setMaxLevel(final double meanValue) {
		this.maxLevel = meanValue;
	}
	
	public void setMinLevel(final double meanValue) {
		this.minLevel = meanValue;
	}
	
	/**
	 * @param level the level
	 */
	public void addSample(final double level) {
		// The mean is recomputed from sumLevel and sampleCount; for example, 50, 60 and 70 give
		// 60.
		sampleCount++;
		if (level > maxLevel) {
			maxLevel= level;
		}
		if (level < minLevel) {
			minLevel = level;
		}
		sumLevel += level;
		meanLevel = sumLevel / sampleCount;
	}

	public void setRetryCount(final long retryCount) {
		this.retryCount = retryCount;
	}

	public void setPendingCount(final long pendingTime) {
		this.pendingCount = pendingTime;
	}
	public void setRingIndex(final long tailSize) {
		this.ringIndex = tailSize;
	}

	
	/**
	 * @return the meanLevel
	 */
	public double getMeanLevel() {
		return meanLevel;
	}

	/**
	 * @return the durationMillis
	 */
	public long getDurationMillis() {
		return durationMillis;
	}

	/**
	 * @return the windowSize
	 */
	public long getWindowSize() {
		return windowSize;
	}

	/**
	 * @return the label
	 */
	public String getLabel() {
		return label;
	}

	public String getNote() {
		return note;
	}

	public long getPriority() {
		return priority;
	}
	
	/**
	 * @return the eventId
	 */
	public long getEventId() {
		return eventId;
	}

	public double getMaxLevel() {
		return maxLevel;
	}

	public double getMinLevel() {
		return minLevel;
	}

	/**
	 * @return the retryCount
	 */
	public long getRetryCount() {
		return retryCount;
	}

	/**
	 * @return the pendingCount
	 */
	public long getPendingCount() {
		return pendingCount;
	}

	/**
	 * @return the ringIndex
	 */
	public long getRingIndex() {
		return ringIndex;
	}

	public long getStartMillis() {
		return startMillis;
	}

	public long getStopMillis() {
		return stopMillis;
	}

	public String getCategory() {
		return category;
	}
	
	/**
	 * Has no upper bound; only decrementPending stops at zero.
	 */
	public void incrementPending() {
		pendingCount++;
	}

	/**
	 * Decrements the pending count, not below zero.
	 */
	public void decrementPending() {
		if (pendingCount > 0) {
			pendingCount--;
		}
	}
	
	/**
	 * @param frameCount the frameCount to set
	 */
	public void setFrameCount(final long frameCount) {
		this.frameCount = frameCount;
	}

	/**
	 * @param meanValue the meanLevel to set
	 */
	public void setMeanLevel(final double meanValue) {
		// Does not change sumLevel or sampleCount, so the next addSample replaces this value with
		// the mean of the added samples.
		this.meanLevel = meanValue;
	}

	/**
	 * @param durationLength the durationMillis to set
	 */
	public void setDurationMillis(final long durationLength) {
		this.durationMillis = durationLength;
	}

	/**
	 * @param windowSize the windowSize to set
	 */
	public void setWindowSize(final long windowSize) {
		this.windowSize = windowSize;
	}

	/**
	 * @param label the label to set
	 */
	public void setLabel(final String label) {
		this.label = label;
	}

	
	/**
	 * @param offsetLevel the offsetLevel to set
	 */
	public void setOffsetLevel(final double offsetLevel) {
		this.offsetLevel = offsetLevel;
	}
	
	/**
 	 * @param note the note to set
	 */
	public void setNote(final String note) {
		this.note = note;
	}
	
	/**
 	 * @param priority the priority to set
	 */
	public void setPriority(final long priority) {
		this.priority = priority;
	}
	
	/**
	 * @param eventId the eventId to set
	 */
	public void setEventId(final long eventId) {
		this.eventId = eventId;
	}

	
	/**
	 * @param startMillis the startMillis to set
	 */
	public void setStartMillis(final long startMillis) {
		this.startMillis = startMillis;
	}

	
	/**
	 * @param stopMillis the stopMillis to set
	 */
	public void setStopMillis(final long stopMillis) {
		this.stopMillis = stopMillis;
	}

	/**
	 * @param category the category to set
	 */
	public void setCategory(final String category) {
		this.category = category;
	}

	/**
	 * @param timeoutMillis the timeoutMillis to set
	 */
	public void setTimeoutMillis(final long timeoutMillis) {
		this.timeoutMillis = timeoutMillis;
	}
	
	/**
	 * @param ratio the ratio to set
	 */
	public void setRatio(final double ratio) {
		this.ratio = ratio;
	}

	/**
	 * @param version the version to set
	 */
	public void setVersion(final long version) {
		this.version = version;
	}
}
