/*
 * Tests SubscriptionActivity and the entitlement it shows, which is read from the
 * "entitlement_store_v1" shared preferences. The BillingManager singleton is reset by reflection
 * around every test, so each test builds its own manager on its own application. A test either
 * leaves the preferences empty, giving the unpaid state, or stores a subscriber flag before the
 * activity or manager is created. The last test drives the manager directly to check that a failed
 * purchase query leaves the stored flag in place.
 */
package de.pelnevan.billing.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import app.billing.BillingManager;
import app.billing.Entitlements;
import de.pelnevan.snorecontrol.R;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionActivityTest {

    /**
     * Running before as well as after also covers a manager left behind by another test class.
     */
    @Before
    @After
    public void newBillingManager() throws Exception {
        // the manager is a singleton that outlives a test's application; no stored state leaks into other tests
        Field instance = BillingManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so the receiver passed to set is null.
        instance.set(null, null);
    }

    private SubscriptionActivity open() {
        SubscriptionActivity activity = Robolectric.buildActivity(SubscriptionActivity.class).setup().get();
        // Idling runs what the activity posted to the main looper during setup, so the views
        // checked next are in their final state.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private String text(SubscriptionActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void unpaidShowsOffersUnavailableAndNoManageButton() {
        SubscriptionActivity activity = open();

        assertFalse(Entitlements.isEntitled(activity));
        assertEquals(activity.getString(R.string.no_subscription), text(activity, R.id.subscription_title));
        assertEquals(View.GONE, activity.findViewById(R.id.manage_button).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
        LinearLayout offers = activity.findViewById(R.id.offers_container);
        // The container's only child is the unavailable message, so no offer rows were added.
        assertEquals(1, offers.getChildCount());
        assertEquals(activity.getString(R.string.offers_unavailable), ((TextView) offers.getChildAt(0)).getText().toString());
    }

    private Context storeSubscription() {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, unlike apply, so the flag is stored before the next step
        // reads it.
        context.getSharedPreferences("entitlement_store_v1", Context.MODE_PRIVATE).edit()
                .putBoolean("subscriber", true).putLong("updatedAt", 1000L).commit();
        return context;
    }

    @Test
    public void storedSubscriptionShowsActiveStateAndManageButton() {
        storeSubscription();
        SubscriptionActivity activity = open();

        assertEquals(activity.getString(R.string.subscription_active), text(activity, R.id.subscription_title));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.manage_button).getVisibility());
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.offers_container)).getChildCount());
    }

    @Test
    public void failedPurchaseQueryKeepsStoredSubscription() throws Exception {
        Context context = storeSubscription();
        // Creates a fresh manager, since the instance field was cleared before the test.
        BillingManager manager = BillingManager.getInstance(context);
        // as if setup had succeeded: the client, not connected, answers each query with an error
        Field connected = BillingManager.class.getDeclaredField("connected");
        connected.setAccessible(true);
        connected.set(manager, true);

        manager.queryPurchases();
        // Idling delivers whatever the query posted to the main looper before entitlement is read.
        shadowOf(Looper.getMainLooper()).idle();

        // The error answer must not overwrite the stored subscriber flag.
        assertTrue(Entitlements.isEntitled(context));
    }
}
