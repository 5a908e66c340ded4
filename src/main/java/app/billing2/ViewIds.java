package app.billing2;

import de.pelnevan.snorecontrol.R;

/**
 * Resource ids that the code reads through this holder; each field names its resource in R.
 */
public abstract class ViewIds {
    public static final int problemText = R.id.problem_text;
    public static final int reportButton = R.id.report_button;
    public static final int cancelButton = R.id.cancel_button;
    public static final int errorText = R.id.error_text;
    public static final int errorTitle = R.id.error_title;
    public static final int errorTime = R.id.error_time;
    public static final int subscription_title = R.id.subscription_title;
    public static final int subscription_detail = R.id.subscription_detail;
    public static final int manage_button = R.id.manage_button;
    public static final int offers_container = R.id.offers_container;
    public static final int progress_bar = R.id.progress_bar;
    public static final int offers_header = R.id.offers_header;
}
