/*
 * Maps string resources from R to the names used by the notification, help, subscription and intro
 * code. Because every value comes from R, removing or renaming a string resource breaks
 * compilation here rather than at runtime. Some strings are also reachable through StringResIds
 * under other names, so one resource can be reached under two names in different classes.
 */
package app.billing2;

import de.pelnevan.snorecontrol.R;

/**
 * Resource ids that the code reads through this holder; each field names its resource in R.
 */
public abstract class StringIds2 {
    /**
     * Same resource as StringResIds.appName.
     */
    public static final int appName = R.string.app_name;
    public static final int askForHelpText = R.string.ask_for_help_text;
    public static final int reportLabel = R.string.report_label;
    /**
     * Same resource as StringResIds.feedbackEmailAddress.
     */
    public static final int feedbackAddress = R.string.feedback_address;
    public static final int audioErrorTitle = R.string.audio_error_title;
    public static final int audioErrorText = R.string.audio_error_text;
    /**
     * The channel strings are resolved with getString and passed on as a channel name, as
     * WakeUpNotifier does with channelWarning.
     */
    public static final int channelError = R.string.channel_error;
    public static final int channelWarning = R.string.channel_warning;
    public static final int channelHint = R.string.channel_hint;
    public static final int memoryLowTitle = R.string.memory_low_title;
    public static final int memoryLowText = R.string.memory_low_text;
    public static final int batteryLowTitle = R.string.battery_low_title;
    public static final int batteryLowText = R.string.battery_low_text;
    public static final int maxDurationTitle = R.string.max_duration_title;
    public static final int maxDurationText = R.string.max_duration_text;
    public static final int recordingRepairedText = R.string.recording_repaired_text;
    public static final int recordingNotificationText = R.string.recording_notification_text;
    public static final int error_notification_text = R.string.error_notification_text;
    public static final int snoreStopChannelName = R.string.snore_stop_channel_name;
    public static final int snoreStopChannelDescription = R.string.snore_stop_channel_description;
    public static final int foregroundNotificationTitle = R.string.foreground_notification_title;
    public static final int foregroundNotificationText = R.string.foreground_notification_text;
    /**
     * Each label_N field maps onto the resource with the same number; the gaps in the numbering
     * are simply absent here.
     */
    public static final int label_0 = R.string.label_0;
    public static final int label_1 = R.string.label_1;
    public static final int label_2 = R.string.label_2;
    public static final int label_10 = R.string.label_10;
    public static final int label_11 = R.string.label_11;
    public static final int label_12 = R.string.label_12;
    public static final int label_40 = R.string.label_40;
    public static final int label_41 = R.string.label_41;
    public static final int label_42 = R.string.label_42;
    public static final int label_50 = R.string.label_50;
    public static final int label_51 = R.string.label_51;
    public static final int offers_unavailable = R.string.offers_unavailable;
    public static final int choose_offer = R.string.choose_offer;
    public static final int subscription_active = R.string.subscription_active;
    public static final int status_updated_at = R.string.status_updated_at;
    public static final int plus_lifetime_active = R.string.plus_lifetime_active;
    public static final int no_subscription = R.string.no_subscription;
    public static final int no_subscription_detail = R.string.no_subscription_detail;
    public static final int feedbackLabel = R.string.feedback_label;
    public static final int finishLabel = R.string.finish_label;
    public static final int nextLabel = R.string.next_label;
    public static final int previousLabel = R.string.previous_label;
    /**
     * Reads the ok string, which StringResIds.infoButtonText also uses.
     */
    public static final int positiveButtonText = R.string.ok;
    public static final int purchased = R.string.purchased;
    public static final int pending = R.string.pending;
    public static final int noProductInfoText = R.string.no_product_info;
    public static final int plusVersionFoundText = R.string.plus_version_found;
    /**
     * Shows the generic no_value string.
     */
    public static final int snoringRatioUnavailable = R.string.no_value;
}
