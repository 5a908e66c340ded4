/*
 * Holds three fixed integer constants plus drawable references from the imported R class; the
 * large, dialog and about icons all point to the same drawable.
 */
package app.billing2;

import de.pelnevan.snorecontrol.R;

public abstract class ViewIds2 {
    public static final int firstId = 2131230918;
    public static final int secondId = 2131230934;
    public static final int thirdId = 2131230952;
    public static final int smallIcon = R.drawable.ic_stat_notify_running;
    public static final int largeIcon = R.drawable.app_icon;
    public static final int dialogIcon = R.drawable.app_icon;
    public static final int aboutIcon = R.drawable.app_icon;
}
