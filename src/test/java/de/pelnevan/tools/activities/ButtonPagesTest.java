/*
 * Opens the two button-driven screens with the extras their callers would send and presses a
 * button on each. ActivityThreeButtonsHtml must run only the callback of the pressed button and
 * close. DialogActivity must show the queued message, and its OK button must remove that message
 * from the queue.
 */
package de.pelnevan.tools.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.billing2.ViewIds;
import app.queue.DialogQueue;
import app.sleep.xml.StatisticsDatabase;
import app.views.DialogLauncher;

@RunWith(RobolectricTestRunner.class)
public class ButtonPagesTest {

    @After
    public void closeDatabase() {
        StatisticsDatabase.getInstance().close();
    }

    @Test
    public void threeButtonPageShowsItsPageRunsTheChosenCallbackAndCloses() {
        // An array lets the lambdas count calls, one slot per callback.
        int[] runs = new int[2];
        // The callbacks are static, so they are cleared first to drop any left over from another
        // test.
        ActivityThreeButtonsHtml.clearCallbacks();
        ActivityThreeButtonsHtml.setFirstCallback(() -> runs[0]++);
        ActivityThreeButtonsHtml.setSecondCallback(() -> runs[1]++);
        // Only two button texts are given, and the third button is expected to be invisible.
        Intent intent = new Intent().putExtra("html_file", "eula.html").putExtra("button_text_1", "OK").putExtra("button_text_2", "No");
        ActivityThreeButtonsHtml page = Robolectric.buildActivity(ActivityThreeButtonsHtml.class, intent).setup().get();
        WebView web = page.findViewById(ViewIds.webView);
        // The page is loaded as data rather than by URL, so the test checks the loaded data for
        // text from the page.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Snore Control"));
        assertEquals(View.INVISIBLE, page.findViewById(ViewIds.button3).getVisibility());

        page.findViewById(ViewIds.button2).performClick();
        assertEquals(0, runs[0]);
        assertEquals(1, runs[1]);
        assertTrue(page.isFinishing());
    }

    @Test
    public void dialogActivityShowsTheQueuedMessageAndOkTakesItOff() {
        Activity host = Robolectric.setupActivity(Activity.class);
        DialogQueue.getInstance(host).getDialogs().add("Hi");
        // Passing null as the second argument still starts DialogActivity for the queued message.
        DialogLauncher.launchDialogs(host, null);
        DialogActivity dialog = Robolectric.buildActivity(DialogActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertEquals("Hi", ((TextView) dialog.findViewById(ViewIds.dialogText)).getText().toString());

        dialog.findViewById(ViewIds.button1).performClick();
        assertTrue(DialogQueue.getInstance(host).getDialogs().isEmpty());
        assertTrue(dialog.isFinishing());
    }
}
