package app.billing2;

import de.pelnevan.snorecontrol.R;

/**
 * Resource ids that the code reads through this holder; each field names its resource in R.
 */
public abstract class LayoutIds {
    public static final int askForHelp = R.layout.ask_for_help;
    public static final int errorNotification = R.layout.error_notification;
    public static final int foregroundNotification = R.id.foreground_notification;
    public static final int activity_subscription = R.layout.activity_subscription;
}
