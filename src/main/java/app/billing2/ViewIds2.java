package app.billing2;

/**
 * Compile-time constants are inlined into callers, so changed values need recompiling those
 * callers.
 */
public abstract class ViewIds2 {
    public static final int firstId = 2131230918;
    public static final int secondId = 2131230934;
    public static final int thirdId = 2131230952;
}
