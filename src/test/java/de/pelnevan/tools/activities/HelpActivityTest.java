/*
 * Checks HelpActivity and BrowserActivity as started from a host activity. The help screen's
 * launch arguments decide which buttons exist. Its system-info button mails a report written to
 * the cache directory, and the home item closes the screen. The browser keeps pages on the allowed
 * hosts inside and hands every other URL to an outside viewer. FileProvider roots are reset before
 * each test and the database is closed after it.
 */
package de.pelnevan.tools.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.core.content.FileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import app.billing2.ViewIds;
import app.sleep.xml.StatisticsDatabase;
import syvaro.Recordings;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    /** FileProvider keeps the first test's data directory as its root: each test has its own. */
    @Before
    public void forgetFileProviderRoots() throws Exception {
        Recordings.forgetFileProviderRoots();
    }

    @After
    public void closeDatabase() {
        StatisticsDatabase.getInstance().close();
    }

    @Test
    public void helpShowsTheButtonsItsAddressesAndFlagsAllowAndMailsTheSystemReport() throws Exception {
        Activity host = Robolectric.setupActivity(Activity.class);
        // With these arguments, the intro and support buttons are never created (findViewById
        // returns null), while the website and contact buttons are.
        HelpActivity.launchHelpWithAppInfo(host, "", "ad-1", null, "night 3");
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertNull(help.findViewById(ViewIds.introButton));
        assertNotNull(help.findViewById(ViewIds.websiteButton));
        assertNull(help.findViewById(ViewIds.supportButton));
        assertNotNull(help.findViewById(ViewIds.contactButton));

        help.findViewById(ViewIds.systemInfoButton).performClick();
        // The started activity is a chooser. The mail intent itself is carried in EXTRA_INTENT.
        Intent mail = shadowOf(help).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        // The subject ends with the last launch argument in parentheses. The attached report,
        // systeminformation.txt, is written to the cache directory and contains "ad-1".
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(" night 3)"));
        ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertTrue(files.get(0).toString().endsWith("systeminformation.txt"));
        String report = new String(Files.readAllBytes(new File(help.getCacheDir(), "systeminformation.txt").toPath()));
        assertTrue(report.contains("ad-1"));

        // Selecting the home item finishes the screen.
        help.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(help.isFinishing());
    }

    @Test
    public void browserKeepsAllowedPagesInsideAndSendsOthersOut() {
        Activity host = Robolectric.setupActivity(Activity.class);
        // The third argument lists allowed hosts. A URL on such a host is kept in the web view.
        BrowserActivity.start(host, "file:///android_asset/eula.html", new String[]{"appmaker.example"}, "", "ad-1", null);
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        WebView web = browser.findViewById(ViewIds.webView);
        assertEquals("file:///android_asset/eula.html", shadowOf(web).getLastLoadedUrl());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // false keeps the allowed page inside. true means the URL was sent out as an ACTION_VIEW
        // with that URL as its data.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://appmaker.example/faq.html"));
        assertTrue(client.shouldOverrideUrlLoading(web, "https://other.example/"));
        Intent out = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, out.getAction());
        assertEquals("https://other.example/", out.getDataString());
    }
}
