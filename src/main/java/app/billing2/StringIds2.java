package app.billing2;

import de.pelnevan.snorecontrol.R;

/**
 * Resource ids that the code reads through this holder; each field names its resource in R.
 */
public abstract class StringIds2 {
    public static final int appName = R.string.app_name;
    public static final int askForHelpText = R.string.ask_for_help_text;
    public static final int reportLabel = R.string.report_label;
    public static final int feedbackAddress = R.string.feedback_address;
    public static final int feedbackLabel = R.string.feedback_label;
    public static final int finishLabel = R.string.finish_label;
    public static final int nextLabel = R.string.next_label;
    public static final int previousLabel = R.string.previous_label;
    public static final int positiveButtonText = R.string.ok;
}
