/*
 * Gathers layout ids, and one view id, from the generated R class under the names the rest of the
 * code uses, so each resource is referenced in one place. Some names point to the same resource:
 * purchaseItemLayout and itemLayout both use purchase_items_list, and fullPageAdLayout reuses
 * browser. Changing one of those layouts therefore changes every screen that takes it.
 */
package app.billing2;

import de.pelnevan.snorecontrol.R;

/**
 * Resource ids that the code reads through this holder; each field names its resource in R.
 */
public abstract class LayoutIds {
    public static final int askForHelp = R.layout.ask_for_help;
    public static final int errorNotification = R.layout.error_notification;
    /**
     * An R.id value, unlike the R.layout values around it.
     */
    public static final int foregroundNotification = R.id.foreground_notification;
    public static final int activity_subscription = R.layout.activity_subscription;
    public static final int helpLayout = R.layout.help;
    public static final int browser = R.layout.browser;
    public static final int activityThreeButtonsHtml = R.layout.three_buttons_html;
    public static final int dialog = R.layout.dialog;
    public static final int askForFeedback = R.layout.ask_for_feedback;
    public static final int introLayout = R.layout.intro;
    public static final int webDialog = R.layout.web_dialog;
    public static final int licenseDialog = R.layout.license_dialog;
    public static final int mediaPage = R.layout.media_page;
    public static final int webPage = R.layout.web_page;
    public static final int purchaseItemLayout = R.layout.purchase_items_list;
    public static final int inAppPurchaseLayout = R.layout.in_app_purchase;
    public static final int itemLayout = R.layout.purchase_items_list;
    public static final int subscriptionLayout = R.layout.in_app_subscription;
    public static final int adDialog = R.layout.ad_dialog;
    public static final int fullPageAdLayout = R.layout.browser;
    public static final int messageBanner = R.layout.message_banner;
    public static final int messageBannerText = R.layout.message_banner_text;
}
