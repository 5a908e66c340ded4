package app.billing2;

import de.pelnevan.snorecontrol.R;

/**
 * Resource ids that the code reads through this holder; each field names its resource in R.
 */
public abstract class StringResIds {
    public static final int appName = R.string.app_name;
    public static final int feedbackEmailAddress = R.string.feedback_address;
    public static final int emailChooserTitle = R.string.email_chooser_title;
    public static final int feedbackSubject = R.string.feedback_subject;
    public static final int feedbackText = R.string.feedback_text;
    public static final int contactSubject = R.string.contact_subject;
    public static final int websiteUrl = R.string.website_url;
    public static final int supportUrl = R.string.support_url;
    public static final int privacyUrl = R.string.privacy_url;
    public static final int termsUrl = R.string.terms_url;
}
