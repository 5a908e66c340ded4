/*
 * Exposes the view ids generated into R under the names the screens use, so layouts and the Java
 * code that looks up their views agree in one place. Ids from many screens sit side by side, and a
 * field's name, not its position, shows which layout declares it. Because each value comes from R,
 * renaming or removing a view breaks compilation here rather than at runtime. Most fields reuse
 * the id's own name, some in camel case. Others differ, e.g. listView for listViewPurchaseItems
 * and pageImage for page_image.
 */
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
    public static final int introButton = R.id.introButton;
    public static final int websiteButton = R.id.websiteButton;
    public static final int supportButton = R.id.supportButton;
    public static final int privacyButton = R.id.privacyButton;
    public static final int termsButton = R.id.termsButton;
    public static final int feedbackButton = R.id.feedbackButton;
    public static final int contactButton = R.id.contactButton;
    public static final int systemInfoButton = R.id.systemInfoButton;
    public static final int webView = R.id.webView;
    /**
     * menuBack, menuHelp and menuScreenshot are distinct from helpItemId, refreshItemId and
     * screenshotItemId, so code matching one id does not match its look-alike.
     */
    public static final int menuBack = R.id.menuBack;
    public static final int dialogText = R.id.dialogText;
    public static final int button1 = R.id.button1;
    public static final int button2 = R.id.button2;
    public static final int button3 = R.id.button3;
    public static final int rateButton = R.id.rateButton;
    public static final int shareButton = R.id.shareButton;
    public static final int reportMailButton = R.id.reportMailButton;
    public static final int feedbackMailButton = R.id.feedbackMailButton;
    public static final int viewPagerId = R.id.viewPagerId;
    public static final int backButtonId = R.id.backButtonId;
    public static final int nextButtonId = R.id.nextButtonId;
    public static final int pageIndicatorId = R.id.pageIndicatorId;
    public static final int rootViewId = R.id.rootViewId;
    public static final int positiveButton = R.id.positiveButton;
    public static final int negativeButton = R.id.negativeButton;
    public static final int neutralButton = R.id.neutralButton;
    public static final int licenseText = R.id.licenseText;
    public static final int pageImage = R.id.page_image;
    public static final int pageVideo = R.id.page_video;
    public static final int pageText = R.id.page_text;
    public static final int pageTitle = R.id.page_title;
    public static final int pageWebView = R.id.page_web_view;
    public static final int itemText = R.id.item_text;
    public static final int itemMessage = R.id.item_message;
    public static final int itemButton = R.id.item_button;
    public static final int positionTagId = R.id.position_tag;
    /**
     * listView and listViewId both name listViewPurchaseItems, so either finds the same view.
     */
    public static final int listView = R.id.listViewPurchaseItems;
    public static final int menuHelp = R.id.menuHelp;
    public static final int menuScreenshot = R.id.menuScreenshot;
    public static final int listViewId = R.id.listViewPurchaseItems;
    public static final int headerTextId = R.id.header_text;
    public static final int subscriptionStatusTextId = R.id.subscription_status_text;
    public static final int plusStatusTextId = R.id.plus_status_text;
    public static final int statusTextId = R.id.status_text;
    public static final int contentViewId = R.id.content_view;
    public static final int helpItemId = R.id.helpItemId;
    public static final int refreshItemId = R.id.refreshItemId;
    public static final int screenshotItemId = R.id.screenshotItemId;
    public static final int adContainer = R.id.ad_container;
    public static final int bannerButton = R.id.banner_button;
    public static final int bannerText = R.id.banner_text;
}
