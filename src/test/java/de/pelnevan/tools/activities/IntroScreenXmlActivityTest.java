/*
 * Steps through IntroScreenXmlActivity started with two pages. The next button reads "Next" on the
 * first page and "Finish" on the last one. Clicking it on the last page finishes the screen.
 */
package de.pelnevan.tools.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Button;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.billing2.ViewIds;
import app.sleep.xml.StatisticsDatabase;

@RunWith(RobolectricTestRunner.class)
public class IntroScreenXmlActivityTest {

    @After
    public void closeDatabase() {
        StatisticsDatabase.getInstance().close();
    }

    @Test
    public void pagesStepForwardAndTheLastOneFinishes() {
        Activity host = Robolectric.setupActivity(Activity.class);
        // The three arrays run in parallel, one entry per page; the second array supplies the page
        // titles.
        IntroScreenXmlActivity.start(host, new String[]{"p1.png", "p2.png"}, new String[]{"Record", "Listen"}, new String[]{"a", "b"});
        IntroScreenXmlActivity intro = Robolectric.buildActivity(IntroScreenXmlActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        Button next = intro.findViewById(ViewIds.nextButtonId);
        assertEquals("Next", next.getText().toString());
        assertEquals("Record", ((TextView) intro.findViewById(ViewIds.pageTitle)).getText().toString());

        // The first click moves to the second and last page, which changes the button text to
        // "Finish".
        next.performClick();
        assertEquals("Finish", next.getText().toString());
        next.performClick();
        assertTrue(intro.isFinishing());
    }
}
