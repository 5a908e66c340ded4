/*
 * Maps the strings for the help, feedback, agreement and info screens from R. Several names alias
 * one resource, so each screen can keep its own field names while sharing the text.
 */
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
    public static final int agreementTitle = R.string.agreement_title;
    /**
     * agreementHtml, threeButtonHtml, alternateHtml and infoHtml all read agreement_file, so those
     * screens show the same text.
     */
    public static final int agreementHtml = R.string.agreement_file;
    /**
     * The agreement pair runs later then accept, while the three-button sets run accept, decline,
     * later; the same resource lands on different button positions.
     */
    public static final int agreementFirstButtonText = R.string.agreement_later;
    public static final int agreementSecondButtonText = R.string.agreement_accept;
    public static final int threeButtonHtml = R.string.agreement_file;
    public static final int threeButtonFirstText = R.string.agreement_accept;
    public static final int threeButtonSecondText = R.string.agreement_decline;
    public static final int threeButtonThirdText = R.string.agreement_later;
    public static final int alternateHtml = R.string.agreement_file;
    public static final int alternateFirstText = R.string.agreement_accept;
    public static final int alternateSecondText = R.string.agreement_decline;
    public static final int alternateThirdText = R.string.agreement_later;
    public static final int infoHtml = R.string.agreement_file;
    public static final int infoTitle = R.string.info_title;
    public static final int infoButtonText = R.string.ok;
}
