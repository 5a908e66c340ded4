/*
 * Shows BuyDialog and RateDialog through their static show methods and clicks their buttons inside
 * the dialog. Each test checks which callback ran, which activity was started and whether the
 * sheet's fragment, found by its "buy_dialog" or "rate_dialog" tag, is still attached. Every click
 * is bracketed by main-looper idles, because showing, dismissing and the callbacks all go through
 * posted work.
 */
package de.pelnevan.snorecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import de.pelnevan.billing.ui.SubscriptionActivity;

/** The sheets hosted as MainActivity hosts them: from a FragmentActivity's fragment manager. */
@RunWith(RobolectricTestRunner.class)
public class BottomSheetsTest {

    /**
     * JUnit builds a new instance per test, so each test gets its own fully set-up host.
     */
    private final AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    private void click(DialogFragment sheet, int buttonId) {
        // The show transaction has to commit first; requireDialog throws while the sheet has no
        // dialog.
        shadowOf(Looper.getMainLooper()).idle();
        sheet.requireDialog().findViewById(buttonId).performClick();
        // Lets the dismissal and any callback posted by the click run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void buySheetOpensSubscriptionScreenAndLaterCloses() {
        List<String> answers = new ArrayList<>();
        BuyDialog sheet = BuyDialog.show(host.getSupportFragmentManager(), () -> answers.add("later"));

        // The buy button starts the subscription screen but leaves the sheet open.
        click(sheet, R.id.buttonRate);
        assertEquals(SubscriptionActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(host.getSupportFragmentManager().findFragmentByTag("buy_dialog"));

        // "later" dismisses the sheet and runs the callback once.
        click(sheet, R.id.buttonRateLater);
        assertEquals(List.of("later"), answers);
        assertNull(host.getSupportFragmentManager().findFragmentByTag("buy_dialog"));
    }

    @Test
    public void rateSheetReportsEachAnswerAndCloses() {
        List<String> answers = new ArrayList<>();
        RateDialog.RateListener listener = new RateDialog.RateListener() {
            public void onRate() { answers.add("rate"); }
            public void onSupport() { answers.add("support"); }
            public void onRateLater() { answers.add("later"); }
            public void onDoNotRate() { answers.add("never"); }
        };
        for (int button : new int[] {R.id.buttonRate, R.id.buttonSupport, R.id.buttonRateLater, R.id.buttonDoNotRate}) {
            // Each answer dismisses the sheet, so a new one is shown per button, all with the same
            // listener.
            click(RateDialog.show(host.getSupportFragmentManager(), listener), button);
            assertNull(host.getSupportFragmentManager().findFragmentByTag("rate_dialog"));
        }
        assertEquals(List.of("rate", "support", "later", "never"), answers);
    }
}
