/*
 * Opens each of the older purchase screens with the extras their callers send. With billing
 * unavailable, none of them may show a product or record a purchase. Each test lets queued
 * main-thread work run before checking, so callbacks posted during setup are included. The
 * statistics database is closed after each test.
 */
package de.pelnevan.tools.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.billing2.ViewIds;
import app.sleep.xml.StatisticsDatabase;
import de.pelnevan.snorecontrol.R;
import de.pelnevan.tools.billing.PurchaseDatabase;

/** The older purchase screens open with their extras and, billing being unavailable, sell and record nothing. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseScreensTest {

    @After
    public void closeDatabase() {
        StatisticsDatabase.getInstance().close();
    }

    /**
     * Builds an explicit intent for the screen, with a Bundle under "skus" that itself holds a
     * one-item string array under "skus".
     */
    private static Intent withSkus(Class<? extends Activity> screen) {
        Bundle skus = new Bundle();
        skus.putStringArray("skus", new String[]{"plus_package"});
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("skus", skus);
    }

    /**
     * Idling the main looper first runs any posted billing callbacks. A null adapter means no
     * product list was filled, and an empty summary means no purchase was stored.
     */
    private static void assertNothingBought(Activity screen, int listId) {
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(((ListView) screen.findViewById(listId)).getAdapter());
        assertEquals("", PurchaseDatabase.getInstance().getSummary());
    }

    @Test
    public void oldestPurchaseScreenSaysBillingIsUnavailable() {
        InAppPurchaseActivity screen = Robolectric.buildActivity(InAppPurchaseActivity.class, withSkus(InAppPurchaseActivity.class)).setup().get();
        // The oldest screen reports the failure as a toast.
        assertEquals(screen.getString(R.string.purchase_dialog_initialisation_error), ShadowToast.getTextOfLatestToast());
        assertNothingBought(screen, R.id.listViewPurchaseItems);
    }

    @Test
    public void purchaseScreenListsNoProductWhileBillingIsUnavailable() {
        ActivityController<InAppPurchaseActivityEx> controller = Robolectric.buildActivity(InAppPurchaseActivityEx.class, withSkus(InAppPurchaseActivityEx.class)).setup();
        // Also reports the activity as the top resumed one, so code that reacts to that runs
        // before the checks.
        controller.topActivityResumed(true);
        assertNothingBought(controller.get(), ViewIds.listView);
    }

    @Test
    public void subscriptionScreenShowsTheFailedBillingSetup() {
        InAppSubscriptionActivity screen = Robolectric.buildActivity(InAppSubscriptionActivity.class).setup().get();
        assertNothingBought(screen, ViewIds.listViewId);
        // The subscription screen reports the failure in its status text instead of a toast.
        assertEquals("Billing setup failed", ((TextView) screen.findViewById(ViewIds.statusTextId)).getText().toString());
    }

    @Test
    public void purchaseDialogKeepsItsOkButtonOffWithoutProductDetails() {
        // Unlike withSkus, the dialog receives the array directly under "skus", plus a single
        // "sku".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PurchaseDialogActivityEx.class)
                .putExtra("sku", "plus_package").putExtra("skus", new String[]{"plus_package"});
        PurchaseDialogActivityEx dialog = Robolectric.buildActivity(PurchaseDialogActivityEx.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Without product details the OK button stays disabled, and the dialog does not close
        // itself.
        assertFalse(dialog.findViewById(R.id.ok_button).isEnabled());
        assertFalse(dialog.isFinishing());
        assertEquals("", PurchaseDatabase.getInstance().getSummary());
    }
}
