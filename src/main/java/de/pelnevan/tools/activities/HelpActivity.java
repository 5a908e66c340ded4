/*
 * Collects device, app, preference and purchase details and either mails them or hands them to a
 * help screen. The static launch methods gather diagnostics in the caller's context and store them
 * as intent extras under the key constants. onCreate reads these into fields that the button
 * listeners use later. Each optional button is removed when its URL string is empty, its enabling
 * boolean resource is false or, for the intro, its content arrays are missing. The system-info
 * button is always kept and, like sendFeedbackEmail, mails a cache text file together with the log
 * file through a chooser.
 */
package de.pelnevan.tools.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.logging.LogConfigurator;

import java.io.File;
import java.io.IOException;
import java.util.List;

import app.prefs.AppPreferences;

import app.billing2.BrowserUtils;
import app.billing2.ColorIds;
import app.billing2.FileUtils;
import app.billing2.LayoutIds;
import app.billing2.StringResIds;
import app.billing2.SystemDiagnostics;
import app.billing2.ViewIds;

public class HelpActivity extends AppCompatActivity {

    /**
     * Intent extra keys; the launch methods and onCreate must use the same constants, otherwise
     * the value reads back as null.
     */
    private static final String SYSTEM_INFORMATION = "SystemInformation";
    private static final String APP_INFORMATION = "AppInformation";
    private static final String PREFERENCES = "Preferences";
    private static final String PURCHASE_INFORMATION = "PurchaseInformation";
    private static final String AD_ID = "AdId";

    private static final String IMAGES = "Images";
    private static final String TEXTS = "Texts";
    private static final String TITLES = "Titles";
    private static final String VERSION_INFORMATION = "VersionInformation";
    private static final String LANGUAGE = "Language";

    private static final String TEST_DEVICES = "TestDevices";

    /**
     * Filled in onCreate from the launching intent and read later by the click listeners.
     */
    private String preferences;
    private String purchaseInformation;
    private String[] testDevices;
    private String adId;

    private String[] texts;
    private String[] images;
    private String[] titles;

    /**
     * Builds a subject from app name, version, device, Android version, country, a purchase marker
     * and appInformation. It then writes systeminformation.txt to the cache and mails it together
     * with the log file, using additionalText as the body.
     */
    public static void sendSystemInfoEmail(Context context, String purchaseInformation, String adId, String additionalText, String appInformation) {
        String systemInfo = SystemDiagnostics.getSystemInformation(context);
        String preferences = AppPreferences.dumpPreferences(context);
        // The marker is "Plus" only for a non-empty purchase description; null or "" leave an
        // empty slot, which gives two adjacent spaces in the subject.
        String packageName = purchaseInformation != null && purchaseInformation.length() > 0 ? "Plus" : "";
        List<String> installedApkPathes = SystemDiagnostics.getInstalledApkPaths(context);
        StringBuffer installationSources = new StringBuffer();
        installationSources.append("\r\n");
        for (String installedApkPath : installedApkPathes) {
            installationSources.append(installedApkPath);
            installationSources.append("\r\n");
        }
        installationSources.append("\r\n");

        String subject = context.getString(StringResIds.appName) + " " + SystemDiagnostics.getVersionName(context)
                + "  (" + SystemDiagnostics.getDeviceModel() + "-" + SystemDiagnostics.getDeviceName() + " "
                + SystemDiagnostics.getAndroidVersion() + " " + SystemDiagnostics.getIsoCountryCode() + " "
                + packageName + " " + appInformation + ")";
        String feedbackMail = context.getString(StringResIds.feedbackEmailAddress);
        // Any Throwable from writing the file or sending the mail is caught and ignored, so the
        // caller gets no sign of failure.
        try {
            // The parts are joined without separators, and a null adId or purchaseInformation is
            // written as the text null by string concatenation.
            File systemInformationFile = FileUtils.writeTextToCacheFile(context, "systeminformation.txt", systemInfo + adId + purchaseInformation + preferences);
            File logCatFile = LogConfigurator.getLogFile(context);
            SystemDiagnostics.getLogcat();
            BrowserUtils.sendEmailWithAttachments(context, feedbackMail, subject, additionalText + "\r\n", new File[]{systemInformationFile, logCatFile}, context.getString(StringResIds.emailChooserTitle));
        } catch (Throwable t) {
        }
    }

    /**
     * Sends the same pair of attachments as sendSystemInfoEmail, but the subject carries the
     * feedback subject string instead of appInformation and the body is the fixed feedback text.
     */
    public static void sendFeedbackEmail(Context context, String purchaseInformation, String adId) {
        String systemInfo = SystemDiagnostics.getSystemInformation(context);
        String preferences = AppPreferences.dumpPreferences(context);
        String packageName = purchaseInformation != null && purchaseInformation.length() > 0 ? "Plus" : "";

        String subject = context.getString(StringResIds.appName) + " " + SystemDiagnostics.getVersionName(context) + " "
                + context.getString(StringResIds.feedbackSubject) + " (" + SystemDiagnostics.getDeviceModel() + "-"
                + SystemDiagnostics.getDeviceName() + " " + SystemDiagnostics.getAndroidVersion() + " "
                + SystemDiagnostics.getIsoCountryCode() + " " + packageName + ")";
        String feedbackEmail = context.getString(StringResIds.feedbackEmailAddress);
        String feedbackText = context.getString(StringResIds.feedbackText);
        // Only IOException is caught here, so other exceptions from writing or sending reach the
        // caller, unlike in sendSystemInfoEmail.
        try {
            File systemInformationFile = FileUtils.writeTextToCacheFile(context, "systeminformation.txt", systemInfo + adId + purchaseInformation + preferences);
            File logCatFile = LogConfigurator.getLogFile(context);
            SystemDiagnostics.readTextFile(logCatFile);
            BrowserUtils.sendEmailWithAttachments(context, feedbackEmail, subject, feedbackText + "\r\n", new File[]{systemInformationFile, logCatFile}, context.getString(StringResIds.emailChooserTitle));
        } catch (IOException e) {
        }
    }

    /**
     * Diagnostics are gathered before the activity starts, so onCreate only reads extras. No
     * APP_INFORMATION extra is set, so a system-info mail sent from this launch has null as
     * appInformation and the text null in its subject.
     */
    public static void launchHelp(Context context, String purchaseInformation, String adId, String[] testDevices) {
        Intent intent = new Intent(context, HelpActivity.class);
        intent.putExtra(SYSTEM_INFORMATION, SystemDiagnostics.getSystemInformation(context));

        intent.putExtra(VERSION_INFORMATION, SystemDiagnostics.getVersionName(context));
        intent.putExtra(LANGUAGE, SystemDiagnostics.getIsoLanguageCode());

        intent.putExtra(PREFERENCES, AppPreferences.dumpPreferences(context));
        intent.putExtra(PURCHASE_INFORMATION, purchaseInformation);
        intent.putExtra(AD_ID, adId);
        intent.putExtra(TEST_DEVICES, testDevices);
        context.startActivity(intent);
    }

    /**
     * Same as launchHelp, plus the app information string that later goes into the system-info
     * mail subject.
     */
    public static void launchHelpWithAppInfo(Context context, String purchaseInformation, String adId, String[] testDevices, String appInformation) {
        Intent intent = new Intent(context, HelpActivity.class);
        intent.putExtra(APP_INFORMATION, appInformation);
        intent.putExtra(SYSTEM_INFORMATION, SystemDiagnostics.getSystemInformation(context));

        intent.putExtra(VERSION_INFORMATION, SystemDiagnostics.getVersionName(context));
        intent.putExtra(LANGUAGE, SystemDiagnostics.getIsoLanguageCode());

        intent.putExtra(PREFERENCES, AppPreferences.dumpPreferences(context));
        intent.putExtra(PURCHASE_INFORMATION, purchaseInformation);
        intent.putExtra(AD_ID, adId);
        intent.putExtra(TEST_DEVICES, testDevices);
        context.startActivity(intent);
    }

    /**
     * Adds the intro content arrays. images and texts must both be non-null for the intro button
     * to stay; this class does not check titles.
     */
    public static void launchHelpWithContent(Context context, String purchaseInformation, String adId, String[] testDevices,
                                             String[] images, String[] titles, String[] texts, String appInformation) {
        Intent intent = new Intent(context, HelpActivity.class);
        intent.putExtra(APP_INFORMATION, appInformation);
        intent.putExtra(SYSTEM_INFORMATION, SystemDiagnostics.getSystemInformation(context));

        intent.putExtra(VERSION_INFORMATION, SystemDiagnostics.getVersionName(context));
        intent.putExtra(LANGUAGE, SystemDiagnostics.getIsoLanguageCode());

        intent.putExtra(PREFERENCES, AppPreferences.dumpPreferences(context));
        intent.putExtra(PURCHASE_INFORMATION, purchaseInformation);
        intent.putExtra(AD_ID, adId);
        intent.putExtra(TEST_DEVICES, testDevices);
        intent.putExtra(IMAGES, images);
        intent.putExtra(TITLES, titles);
        intent.putExtra(TEXTS, texts);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.helpLayout);

        ActionBar ab = getSupportActionBar();
        // getSupportActionBar returns null when the theme has no action bar, so this line needs a
        // theme that provides one.
        ab.setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        intent.getStringExtra(SYSTEM_INFORMATION);
        String appInformation = intent.getStringExtra(APP_INFORMATION);
        purchaseInformation = intent.getStringExtra(PURCHASE_INFORMATION);
        preferences = intent.getStringExtra(PREFERENCES);
        testDevices = intent.getStringArrayExtra(TEST_DEVICES);
        adId = intent.getStringExtra(AD_ID);

        images = intent.getStringArrayExtra(IMAGES);
        texts = intent.getStringArrayExtra(TEXTS);
        titles = intent.getStringArrayExtra(TITLES);

        Button introButton = (Button) findViewById(ViewIds.introButton);
        // removeAllViews clears the button's parent container, so the button and any siblings in
        // that container disappear together; every optional button below uses the same pattern.
        if (images == null || texts == null) {
            ((ViewGroup) introButton.getParent()).removeAllViews();
        } else {
            introButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    IntroScreenXmlActivity.start(HelpActivity.this, images, titles, texts);
                }
            });
        }

        Button websiteButton = (Button) findViewById(ViewIds.websiteButton);
        // An empty URL string hides the website button. Otherwise the site opens in
        // BrowserActivity, limited to the two listed hosts and given the purchase, ad id and
        // test-device values.
        if (getString(StringResIds.websiteUrl).length() == 0) {
            ((ViewGroup) websiteButton.getParent()).removeAllViews();
        } else {
            websiteButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    BrowserActivity.start(HelpActivity.this, getString(StringResIds.websiteUrl), new String[]{"appmaker.example", "www.appmaker.example"}, purchaseInformation, adId, testDevices);
                }
            });
        }

        Button supportButton = (Button) findViewById(ViewIds.supportButton);

        // The support, privacy and terms links open through BrowserUtils.openUrl rather than the
        // in-app browser, and each is hidden when its string is empty.
        if (getResources().getString(StringResIds.supportUrl).length() == 0) {
            ((ViewGroup) supportButton.getParent()).removeAllViews();
        } else {
            supportButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    BrowserUtils.openUrl(HelpActivity.this, getString(StringResIds.supportUrl));
                }
            });
        }

        Button privacyButton = (Button) findViewById(ViewIds.privacyButton);
        if (getString(StringResIds.privacyUrl).length() == 0) {
            ((ViewGroup) privacyButton.getParent()).removeAllViews();
        } else {
            privacyButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    BrowserUtils.openUrl(HelpActivity.this, getString(StringResIds.privacyUrl));
                }
            });
        }

        Button termsButton = (Button) findViewById(ViewIds.termsButton);
        String termsUrl = getString(StringResIds.termsUrl);
        if (termsUrl == null || termsUrl.length() == 0) {
            ((ViewGroup) termsButton.getParent()).removeAllViews();
        } else {
            termsButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    BrowserUtils.openUrl(HelpActivity.this, getString(StringResIds.termsUrl));
                }
            });
        }

        Button feedbackButton = (Button) findViewById(ViewIds.feedbackButton);
        // The feedback and contact buttons are switched by the boolean resources ColorIds.firstId
        // and ColorIds.secondId rather than by URL strings.
        if (!getResources().getBoolean(ColorIds.firstId)) {
            ((ViewGroup) feedbackButton.getParent()).removeAllViews();
        } else {
            feedbackButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    HelpActivity.sendFeedbackEmail(HelpActivity.this, purchaseInformation, adId);
                }
            });
        }

        Button contactButton = (Button) findViewById(ViewIds.contactButton);
        if (!getResources().getBoolean(ColorIds.secondId)) {
            ((ViewGroup) contactButton.getParent()).removeAllViews();
        } else {
            contactButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Repeats the subject layout of sendFeedbackEmail with the contact subject
                    // string, and sends through BrowserUtils.sendEmail without attachments.
                    String packageName = purchaseInformation != null && purchaseInformation.length() > 0 ? "Plus" : "";

                    String subject = getString(StringResIds.appName) + " " + SystemDiagnostics.getVersionName(HelpActivity.this) + " "
                            + getString(StringResIds.contactSubject) + " (" + SystemDiagnostics.getDeviceModel() + "-"
                            + SystemDiagnostics.getDeviceName() + " " + SystemDiagnostics.getAndroidVersion() + " "
                            + SystemDiagnostics.getIsoCountryCode() + " " + packageName + ")";
                    String feedbackEmail = getString(StringResIds.feedbackEmailAddress);
                    String feedbackText = getString(StringResIds.feedbackText);
                    BrowserUtils.sendEmail(HelpActivity.this, feedbackEmail, subject, feedbackText + "\r\n");
                }
            });
        }

        Button systemInfoButton = (Button) findViewById(ViewIds.systemInfoButton);

        // Always shown. It passes an empty additional text, so the mail body is just a line break.
        systemInfoButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                sendSystemInfoEmail(HelpActivity.this, purchaseInformation, adId, "", appInformation);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow arrives as android.R.id.home and simply finishes, returning to
        // whatever activity lies below in the back stack.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }

    }
}
