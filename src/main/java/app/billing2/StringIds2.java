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
    public static final int offers_unavailable = R.string.offers_unavailable;
    public static final int choose_offer = R.string.choose_offer;
    public static final int subscription_active = R.string.subscription_active;
    public static final int status_updated_at = R.string.status_updated_at;
    public static final int plus_lifetime_active = R.string.plus_lifetime_active;
    public static final int no_subscription = R.string.no_subscription;
    public static final int no_subscription_detail = R.string.no_subscription_detail;
}
