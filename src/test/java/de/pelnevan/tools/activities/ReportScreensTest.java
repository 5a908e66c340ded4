/*
 * Opens the error-report and feedback screens and presses their buttons. The error-report screen
 * must mail the exception, stack trace and purchase information to the feedback address and then
 * close. The feedback screen must share an image file and open the app's store page. FileProvider
 * roots are reset before each test and the database is closed after it.
 */
package de.pelnevan.tools.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;

import androidx.core.content.FileProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;

import app.billing2.StringIds2;
import app.billing2.ViewIds;
import app.sleep.xml.StatisticsDatabase;
import syvaro.Recordings;

@RunWith(RobolectricTestRunner.class)
public class ReportScreensTest {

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
    public void errorReportScreenMailsTheReportAndCloses() {
        // The three extras feed the mail. The message goes into the subject, the stack trace ends
        // the body, and "plus" appears in the subject as "Plus".
        Intent intent = new Intent().putExtra("ExceptionMessage", "boom").putExtra("Stacktrace", "at Recorder.run")
                .putExtra("PurchaseInformation", "plus");
        AskForHelpActivity screen = Robolectric.buildActivity(AskForHelpActivity.class, intent).setup().get();
        screen.findViewById(ViewIds.reportButton).performClick();

        // The started activity is a chooser that carries the mail intent in EXTRA_INTENT.
        Intent mail = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{screen.getString(StringIds2.feedbackAddress)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).contains("boom"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("Plus)"));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("at Recorder.run"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void feedbackScreenSharesTheAppAndOpensTheStorePage() throws Exception {
        // An activity registered for ACTION_SEND of text/plain with the default category gives the
        // share intent a handler. With it in place, the share button is enabled.
        ComponentName mailApp = new ComponentName("org.example.mail", "org.example.mail.Send");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(mailApp);
        IntentFilter sends = new IntentFilter(Intent.ACTION_SEND, "text/plain");
        sends.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(mailApp, sends);
        AskForFeedbackActivity screen = Robolectric.buildActivity(AskForFeedbackActivity.class).setup().get();
        View share = screen.findViewById(ViewIds.shareButton);
        assertTrue(share.isEnabled());
        share.performClick();
        Intent shared = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> files = shared.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The first shared stream points to share.jpg.
        assertTrue(files.get(0).toString().endsWith("share.jpg"));

        // The rate button starts a view of the store page for this package, then finishes the
        // screen.
        screen.findViewById(ViewIds.rateButton).performClick();
        assertEquals("market://details?id=" + screen.getPackageName(), shadowOf(screen).getNextStartedActivity().getDataString());
        assertTrue(screen.isFinishing());
    }
}
