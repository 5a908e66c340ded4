/*
 * Shows the user's plus entitlement and, when there is none, lists subscription offers to buy. The
 * activity registers as a listener on the shared BillingManager, shows a spinner until a state is
 * available, then renders it in showState. showState picks one of three branches: active
 * subscription, lifetime purchase, or nothing; only the last one fills the offers container
 * through showOffers. Each offer button starts a purchase with that offer's token. The manage
 * button opens the subscription page in the Play Store, with fallbacks.
 */
package de.pelnevan.billing.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.ProductDetails;

import app.billing.BillingManager;
import app.billing.EntitlementState;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import app.billing2.LayoutIds;
import app.billing2.StringIds2;
import app.billing2.SubscriptionManager;
import app.billing2.ViewIds;

public class SubscriptionActivity extends AppCompatActivity implements BillingManager.StateListener {

    /**
     * Process-wide manager from getInstance, set in onCreate; onResume null-checks it and
     * onDestroy uses it without a check.
     */
    private BillingManager billingManager;

    private TextView titleText;
    private TextView detailText;
    private Button manageButton;
    private LinearLayout offersContainer;
    private ProgressBar progressBar;
    /**
     * Bound to the offers header view; it shows the "choose offer" heading only when offers exist
     * and is hidden otherwise, and every use null-checks it.
     */
    private TextView noOffersText;

    @Override
    public void onStateChanged(EntitlementState state) {

        // A callback means a state has arrived, so the spinner shown in onCreate or onResume is
        // hidden before rendering.
        progressBar.setVisibility(View.GONE);
        showState(state);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_subscription);

        titleText = findViewById(ViewIds.subscription_title);
        detailText = findViewById(ViewIds.subscription_detail);
        manageButton = findViewById(ViewIds.manage_button);
        offersContainer = findViewById(ViewIds.offers_container);
        progressBar = findViewById(ViewIds.progress_bar);
        noOffersText = findViewById(ViewIds.offers_header);
        
        manageButton.setOnClickListener(v -> openSubscriptionsPage());

        billingManager = BillingManager.getInstance(this);
        // Registration here pairs with removeListener in onDestroy, so the manager holds no
        // reference to a destroyed activity.
        billingManager.addListener(this);

        // When the manager is already ready, the cached state is rendered at once; otherwise the
        // spinner stays until onStateChanged delivers one.
        if (billingManager.isReady()) {
            progressBar.setVisibility(View.GONE);
            showState(billingManager.getState());
        } else {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        billingManager.removeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Purchases are re-queried only once the manager is ready; the spinner shown here is
        // hidden again only by onStateChanged.
        if (billingManager != null && billingManager.isReady()) {
            progressBar.setVisibility(View.VISIBLE);
            billingManager.queryPurchases();
        }
    }

    /**
     * Called only from showState, after it has cleared the container. It adds either one
     * "unavailable" text or one button per offer of a single product.
     */
    private void showOffers() {

        List<ProductDetails> productDetails = billingManager.getAllProductDetails();
        // A null or empty product list hides the header and shows the single "unavailable" text
        // instead of buttons.
        if (productDetails == null || productDetails.isEmpty()) {

            if (noOffersText != null) noOffersText.setVisibility(View.GONE);

            TextView emptyText = new TextView(this);
            emptyText.setText(StringIds2.offers_unavailable);
            offersContainer.addView(emptyText);
            return;
        }

        // Prefer the recurring plus subscription, otherwise take the first product
        ProductDetails details = findRecurringOffer(productDetails, "plus_subscription_recurring");
        // Falls back to the first product. For products [A, plus_subscription_recurring] the
        // second is chosen; for [A, B] it is A.
        if (details == null) {
            details = productDetails.get(0);
        }

        List<ProductDetails.SubscriptionOfferDetails> offers = billingManager.getOffers(details.getProductId());

        if (noOffersText != null) {

            if (!offers.isEmpty()) {
                noOffersText.setText(StringIds2.choose_offer);
                noOffersText.setVisibility(View.VISIBLE);
            } else {
                noOffersText.setVisibility(View.GONE);
            }
        }

        if (offers.isEmpty()) {
            TextView emptyText = new TextView(this);
            emptyText.setText(StringIds2.offers_unavailable);
            offersContainer.addView(emptyText);
            return;
        }

        for (ProductDetails.SubscriptionOfferDetails offer : offers) {

            // The small button style makes each offer a compact, text-only button.
            Button button = new Button(
                    this,
                    null,
                    android.R.attr.buttonStyleSmall);
            button.setAllCaps(false);
            button.setText(buildOfferLabel(offer));

            // details is reassigned above, so the lambda needs this effectively final copy.
            final ProductDetails offerDetails = details;
            button.setOnClickListener(v ->
                    billingManager.launchPurchase(this, offerDetails.getProductId(), offer.getOfferToken())
            );
            offersContainer.addView(button);
            // Layout params are read after addView, because adding the view to the LinearLayout is
            // what gives it LinearLayout params to cast.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button.getLayoutParams();
            // The spacing dimension is looked up by name at runtime; if it is absent, the id is 0
            // and the button keeps its default margin.
            int spaceId = getResources().getIdentifier("offer_button_spacing", "dimen", getPackageName());
            if (spaceId != 0) {
                params.topMargin = getResources().getDimensionPixelSize(spaceId);
                button.setLayoutParams(params);
            }
        }
    }

    /**
     * Linear search that returns the first product whose id matches, or null for null arguments or
     * no match.
     */
    private ProductDetails findRecurringOffer(List<ProductDetails> details, String productId) {
        if (details == null || productId == null) {
            return null;
        }

        for (ProductDetails candidate : details) {
            if (productId.equals(candidate.getProductId())) {
                return candidate;
            }
        }

        return null;
    }

    private String buildOfferLabel(ProductDetails.SubscriptionOfferDetails offer) {

        ProductDetails.PricingPhases phases = offer.getPricingPhases();

        // Only the first pricing phase labels the button, as formatted price, " / ", then the
        // period text from SubscriptionManager for that phase's billing period, for example a
        // period of P1M.
        if (phases != null && !phases.getPricingPhaseList().isEmpty()) {

            ProductDetails.PricingPhase phase = phases.getPricingPhaseList().get(0);
            return phase.getFormattedPrice() + " / " + SubscriptionManager.getPeriodText(this, phase.getBillingPeriod());
        }

        // An offer without pricing phases is labeled with the "unavailable" text but still gets a
        // working button.
        return getString(StringIds2.offers_unavailable);
    }

    // Tries the Play Store app first, then any handler, from the most specific page to the general one
    private void openSubscriptionsPage() {

        // Three pages, from the most specific (product and package) to the general account
        // subscriptions page.
        String packageName = getApplicationContext().getPackageName();
        final Uri directSubUri = Uri.parse("https://play.google.com/store/account/subscriptions?sku=plus_subscription_recurring&package="
                + packageName);
        final Uri pkgSubUri = Uri.parse("https://play.google.com/store/account/subscriptions?package=" + packageName);
        final Uri accountUri = Uri.parse("https://play.google.com/store/account/subscriptions");

        // The first two attempts pin the intent to the Play Store package. resolveActivity checks
        // that a handler exists before startActivity, so a missing Play Store falls through
        // instead of throwing.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, directSubUri);
        browserIntent.setPackage("com.android.vending");

        if (browserIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(browserIntent);
            return;
        }

        browserIntent = new Intent(Intent.ACTION_VIEW, pkgSubUri);
        browserIntent.setPackage("com.android.vending");

        if (browserIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(browserIntent);
            return;
        }

        // Unpinned intents let any app that handles the web link, such as a browser, open the same
        // pages.
        if (new Intent(Intent.ACTION_VIEW, directSubUri).resolveActivity(getPackageManager()) != null) {
            startActivity(new Intent(Intent.ACTION_VIEW, directSubUri));
            return;
        }

        if (new Intent(Intent.ACTION_VIEW, pkgSubUri).resolveActivity(getPackageManager()) != null) {
            startActivity(new Intent(Intent.ACTION_VIEW, pkgSubUri));
            return;
        }

        // Last resort, started without a resolve check.
        startActivity(new Intent(Intent.ACTION_VIEW, accountUri));
    }

    private void showState(EntitlementState state) {

        // Clearing first keeps repeated state changes from stacking old offer views.
        offersContainer.removeAllViews();
        if (noOffersText != null) noOffersText.setVisibility(View.GONE);

        // updatedAt is treated as epoch milliseconds and formatted with the default locale's date
        // and time style.
        String updatedAt = DateFormat.getDateTimeInstance().format(new Date(state.updatedAt));

        // Subscriber is checked first, so a state with both flags set renders as a subscription.
        if (state.subscriber) {
            titleText.setText(getString(StringIds2.subscription_active));
            detailText.setText(getString(StringIds2.status_updated_at, updatedAt));

            BillingManager.PurchaseRecord subscription = billingManager.getActiveSubscription();

            if (subscription != null) {

                // The detail line shows the order id when present and non-empty, otherwise the
                // purchase token.
                String proof = subscription.orderId != null && !subscription.orderId.isEmpty() ? " · Order: " + subscription.orderId : " · Token: " + subscription.purchaseToken;
                detailText.append(proof);
            }

            manageButton.setVisibility(View.VISIBLE);
            return;
        }

        // A lifetime purchase hides the manage button and shows no offers.
        if (state.lifetime) {
            titleText.setText(getString(StringIds2.plus_lifetime_active));
            detailText.setText(getString(StringIds2.status_updated_at, updatedAt));

            BillingManager.PurchaseRecord record = billingManager.getPlusPackage();

            if (record != null) {

                String proof = record.orderId != null && !record.orderId.isEmpty() ? " · Order: " + record.orderId : " · Token: " + record.purchaseToken;
                detailText.append(proof);
            }

            manageButton.setVisibility(View.GONE);
            if (noOffersText != null) noOffersText.setVisibility(View.GONE);
            return;
        }

        // Only with neither entitlement does the screen list offers to buy.
        titleText.setText(getString(StringIds2.no_subscription));
        detailText.setText(getString(StringIds2.no_subscription_detail));
        manageButton.setVisibility(View.GONE);

        showOffers();
    }

    public static void start(Context context) {
        context.startActivity(new Intent(context, SubscriptionActivity.class));
    }
}
