/*
 * Checks the two ad screens against local content only. AdDialogActivity gets a page file through
 * showAd, shows its contents and is opened once that page has loaded. FullPageAdActivity loads the
 * URL it was launched with and keeps links inside only when they match the allowed prefixes. Every
 * other link goes to an outside viewer.
 */
package de.pelnevan.tools.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;

import app.billing2.ViewIds;
import app.sleep.xml.StatisticsDatabase;

/** The ad screens show local pages only: the ad addresses in the code are never reached. */
@RunWith(RobolectricTestRunner.class)
public class AdScreensTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void closeDatabase() {
        StatisticsDatabase.getInstance().close();
    }

    @Test
    public void adDialogShowsItsDownloadedPageAndOpensOnceItHasLoaded() throws Exception {
        // The page lives in a temporary folder, and its file URI is what showAd receives.
        File page = folder.newFile("ad.html");
        Files.write(page.toPath(), "<p>Local ad</p>".getBytes());
        // Running AsyncTasks inline lets the page load finish inside showAd. Idling the main
        // looper then runs the callbacks it posted.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Activity host = Robolectric.setupActivity(Activity.class);
        AdDialogActivity.showAd(host, page.toURI().toString());
        shadowOf(Looper.getMainLooper()).idle();

        // The expected base URL is the folder's URI, the page's own directory, so relative
        // references in the page resolve next to it.
        ActivityController<AdDialogActivity> dialog = Robolectric.buildActivity(AdDialogActivity.class).setup();
        WebView web = (WebView) ((ViewGroup) dialog.get().findViewById(ViewIds.adContainer)).getChildAt(0);
        ShadowWebView.LoadDataWithBaseURL loaded = shadowOf(web).getLastLoadDataWithBaseURL();
        assertEquals("<p>Local ad</p>", loaded.data);
        assertEquals(folder.getRoot().toURI().toString(), loaded.baseUrl);

        // a page that loads while the ad is shown, as after a link in it, opens no second dialog
        shadowOf(web).getWebViewClient().onPageFinished(web, loaded.baseUrl);
        assertNull(shadowOf(host).getNextStartedActivity());
        // Once the dialog is destroyed, a finished load starts AdDialogActivity from the host
        // again. While the dialog was alive, the same call started nothing.
        dialog.destroy();
        shadowOf(web).getWebViewClient().onPageFinished(web, loaded.baseUrl);
        assertEquals(AdDialogActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fullPageAdShowsItsLocalPageAndKeepsAllowedLinksInside() {
        Activity host = Robolectric.setupActivity(Activity.class);
        // The second argument lists URL prefixes. A link is kept in the web view when it starts
        // with one of them.
        FullPageAdActivity.launch(host, "file:///android_asset/eula.html", new String[]{"file:///android_asset/", "https://allowed.example/"});
        FullPageAdActivity ad = Robolectric.buildActivity(FullPageAdActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        WebView web = ad.findViewById(ViewIds.webView);
        assertEquals("file:///android_asset/eula.html", shadowOf(web).getLastLoadedUrl());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // Returning false lets the WebView load the allowed page itself. Returning true means the
        // URL was handed on, here as an activity started with that URL as its data.
        assertFalse(client.shouldOverrideUrlLoading(web, "https://allowed.example/offer.html"));
        assertTrue(client.shouldOverrideUrlLoading(web, "https://other.example/"));
        assertEquals("https://other.example/", shadowOf(ad).getNextStartedActivity().getDataString());
    }
}
