package syvaro;

import java.text.DecimalFormat;

/**
 * A {@code NoiseSample} contains a level in {@code dB} and the time it was measured.
 */
public class NoiseSample implements Comparable {

	private final static DecimalFormat decimalFormat = new DecimalFormat("0");

	/** the time of the measurement in milliseconds */
	public long timeMillis;
	/** noise {@code in dB} */
	public double level;
    /** noise {@code in dB} before calibration values are subtracted */
    public double originLevel;

    public static NoiseSample empty() {
		return new NoiseSample();
	}

	public static NoiseSample of(final double level, final long timeMillis, final double originLevel) {
		return new NoiseSample(timeMillis, level, originLevel);
	}

    /**
     * Expects exactly "level,timeMillis". Any other field count returns null, and unparsable
     * numbers throw NumberFormatException. The origin level is set to 0.
     */
    public static NoiseSample parse(final String line) {
            final String[] sampleItems = line.split(",");
            if (sampleItems.length == 2) {
                    double level = Double.valueOf(sampleItems[0]).doubleValue();
                    long timeMillis = Long.valueOf(sampleItems[1]).longValue();
                    return new NoiseSample(timeMillis, level, 0.0d);
            }
            return null;
    }

	public NoiseSample() {
		this.timeMillis = 0L;
		this.level = 0.0;
		this.originLevel = 0.0;
	}

	final int unsetIndex = -1;
	final int zeroIndex = 0;
	final int oneIndex = 1;
	
	/**
	 * Orders samples by descending level.
	 */
	public int compareLevel(final NoiseSample noiseSample) {
		// Higher levels sort first; for example, 70 comes before 60.
		return (this.level > noiseSample.level) ? -1 : (this.level == noiseSample.level) ? 0 : 1; 
	}

    @Override
    public int compareTo(final Object arg0) {
		return compareLevel((NoiseSample) arg0);
    }

    /**
	 * @return the level
	 */
	public double getLevel() {
		return level;
	}

	/**
     * @return the origin level
     */
    public double getOriginLevel() {
    	return originLevel;
    }

 	public long getTimeMillis() {
 		return timeMillis;
 	}

	/**
	 * The level is rounded to a whole number using DecimalFormat's default half-even rounding, so
	 * 63.5 gives "64" and 62.5 gives "62". The origin level is not written.
	 */
	public String serialize() {
		return decimalFormat.format(level) + "," + Long.toString(timeMillis) + "\r\n";
	}

    public NoiseSample(final long timeMillis, final double level) {
		super();
		this.timeMillis = timeMillis;
		this.level = level;
	    this.originLevel = 0.0d;
	}

	public NoiseSample(final long timeMillis, final double level, final double originLevel) {
		super();
		this.timeMillis = timeMillis;
		this.level = level;
		this.originLevel = originLevel;
	}
}
