package app.billing2;

/** Runnable that carries a timestamp, -1 until set. */
public abstract class TimedRunnable implements Runnable {
    /**
     * -1 means no timestamp has been set yet.
     */
    private long timestamp = -1L;
    public long getTimestamp() { return timestamp; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
}
