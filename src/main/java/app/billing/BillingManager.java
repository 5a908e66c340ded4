/*
 * Keeps the app's paid entitlement in step with Google Play Billing for one subscription product
 * and one one-time product. Construction loads the last saved state, builds a BillingClient and
 * connects. Once setup reports OK, it fetches product details and current purchases. Purchases
 * from those queries or from onPurchasesUpdated are acknowledged if needed and recorded per
 * product id in owned sets and PurchaseRecord maps. updateState then folds them into an
 * EntitlementState, which is saved and posted to listeners on the main thread. Cached subscription
 * details feed getOffers and launchPurchase, so both depend on the details query having filled the
 * cache.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * setUp registers this single instance as the client's PurchasesUpdatedListener, so results of a
 * purchase flow arrive through onPurchasesUpdated.
 */
public final class BillingManager implements PurchasesUpdatedListener {


    /** ---------- Product IDs ---------- */
    public static final String PLUS_SUBSCRIPTION = "plus_subscription_recurring";
    public static final String PLUS_PACKAGE = "plus_package";

    /** ---------- State listener ---------- */
    public interface StateListener {
        /**
         * Called on the main thread, once right after addListener and again after every state save
         * or successful product-details refresh.
         */
        void onStateChanged(EntitlementState state);
    }

    /** ---------- Detailed purchase record ---------- */
    public static final class PurchaseRecord {
        /**
         * Immutable snapshot built by toRecord for one product id of a Play Purchase; a purchase
         * that lists several ids yields one record per matching id.
         */
        public final String productId;
        /**
         * True when built from PLUS_SUBSCRIPTION, false when built from PLUS_PACKAGE.
         */
        public final boolean subscription;  
        public final String  purchaseToken;
        /**
         * Null when reading it from the purchase threw.
         */
        public final String orderId;
        /**
         * Epoch milliseconds as given by Purchase.getPurchaseTime; describePurchases prints it in
         * UTC.
         */
        public final long purchaseTime;     
        public final boolean acknowledged;
        /**
         * Falls back to false if reading it from the purchase throws.
         */
        public final boolean autoRenewing;

        public PurchaseRecord(String productId,boolean
                subscription,
                String   purchaseToken, String orderId, long purchaseTime, boolean acknowledged, boolean autoRenewing
                ) {
            this.productId = productId;
            this.subscription = subscription;
            this.purchaseToken = purchaseToken;
            this.orderId = orderId;
            this.purchaseTime = purchaseTime;
            this.acknowledged = acknowledged;
            this.autoRenewing = autoRenewing;
            
        }
    }

    /** ---------- Singleton ---------- */
    private static volatile BillingManager instance;
    private static final Logger log = Logger.getLogger("BillingManager");
    private final Context context;
    private BillingClient billingClient;
    /**
     * Copy-on-write, so notifyListeners can iterate on the main thread while listeners are added
     * or removed from other threads.
     */
    private final Set<StateListener> listeners = new CopyOnWriteArraySet<>();
    /**
     * Set by the setup and disconnect callbacks. Every query method returns early while it is
     * false, so calls made before the first successful setup do nothing.
     */
    private boolean connected = false;

    /**
     * Holds product details keyed by product id. LinkedHashMap keeps insertion order, so
     * subsDetails iterates in the order sortByRank produced.
     */
    private static final class ProductCache {
     

    ProductCache() {
        super();
        this.inAppDetails = new LinkedHashMap<>();
        this.subsDetails = new LinkedHashMap<>();
    }

        final Map<String, ProductDetails> inAppDetails;
        final Map<String, ProductDetails> subsDetails;

      
    }

    private final ProductCache productCache = new ProductCache();

    /**
     * Product ids currently owned, one set per type. updateState only checks whether each set is
     * empty, so lifetime means PLUS_PACKAGE is owned and subscriber means PLUS_SUBSCRIPTION is
     * owned.
     */
    private final Set<String> inAppOwned = new HashSet<>();
    private final Set<String> subsOwned = new HashSet<>();

    /** ---------- Detailed purchase state ---------- */
    private final Map<String, PurchaseRecord> inAppRecords = new HashMap<>();
    /**
     * Each map holds at most one entry, because only PLUS_PACKAGE and PLUS_SUBSCRIPTION are ever
     * put; a later purchase of the same id replaces the earlier record.
     */
    private final Map<String, PurchaseRecord> subsRecords = new HashMap<>();

    private final EntitlementStore store;
    /**
     * Starts as the value loaded from the store and is replaced on every saveState, so getState
     * can report an entitlement before Play has answered.
     */
    private EntitlementState state;

    /**
     * Double-checked locking over the volatile instance. Only the first caller's context is used,
     * reduced to its application context.
     */
    public static BillingManager getInstance(final Context c) {
        if (instance == null) {
            synchronized (BillingManager.class) {
                if (instance == null) {
                    instance = new BillingManager(c.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * The store and loaded state are set before setUp starts the connection, because the
     * connection callbacks read and replace them.
     */
    private BillingManager(Context c) {
        this.context = c;
        this.store = new EntitlementStore(c);
        this.state = this.store.load();
        this.setUp();
    }


    /**
     * Only an OK result with a non-null list is processed; cancellations and errors are logged and
     * leave the state unchanged.
     */
    @Override
    public void onPurchasesUpdated(
            final BillingResult result,
            final List<Purchase> purchases
    ) {
        log.fine(
                "onPurchasesUpdated rc=" + result.getResponseCode() +
                        " count=" + (purchases == null ? 0 : purchases.size())
        );

        if (result.getResponseCode() ==
                BillingClient.BillingResponseCode.OK &&
                purchases != null) {
            handlePurchases(
                    purchases
            );
        }
    }


    /**
     * Adds to the owned sets and records but never clears them, so a product owned earlier stays
     * owned until queryPurchases rebuilds that type. Purchases that are not PURCHASED, such as
     * pending ones, are skipped. updateState runs even when nothing was added.
     */
    private void handlePurchases(final List<Purchase> purchases) {

        if (purchases == null) return;

        for (final Purchase p : purchases) {

            if (p.getPurchaseState() !=
                    Purchase.PurchaseState.PURCHASED) {
                continue;
            }

            // Acknowledgement is asynchronous, so the record built below still carries the
            // acknowledged flag as read from this Purchase object.
            acknowledgeIfNeeded(
                    p
            );

            for (String id : p.getProducts()) {

                // Whether a purchase counts as a subscription is decided by matching the product
                // id, not by the purchase's type.
                boolean sub =
                        PLUS_SUBSCRIPTION.equals(
                                id
                        );

                if (sub) {

                    subsOwned.add(
                            id
                    );

                    subsRecords.put(
                            id,
                            toRecord(
                                    p,
                                    id,
                                    true
                            )
                    );

                }
                else if (PLUS_PACKAGE.equals(
                        id
                )) {

                    inAppOwned.add(
                            id
                    );

                    inAppRecords.put(
                            id,
                            toRecord(
                                    p,
                                    id,
                                    false
                            )
                    );
                }
            }
        }

        updateState();
    }

   

    /** ---------- Setup ---------- */
    private void setUp() {

        // Pending purchases are enabled for one-time products and prepaid plans; such purchases
        // reach handlePurchases but are skipped while their state is not PURCHASED.
        billingClient =
                BillingClient.newBuilder(
                                context
                        )
                        .enablePendingPurchases(
                                PendingPurchasesParams
                                        .newBuilder()
                                        .enableOneTimeProducts()
                                        .enablePrepaidPlans()
                                        .build()
                        )
                        .setListener(
                                this
                        )
                        .build();

        startConnection();
    }

    /**
     * Gives the billing period of the offer's first pricing phase, or an empty string when there
     * are no phases; planRank ranks that empty string 999.
     */
    private static String phaseBillingPeriod(final ProductDetails.SubscriptionOfferDetails offer) {

        final ProductDetails.PricingPhase p =
                firstPhase(
                        offer
                );

        if (p == null) return "";

        return p.getBillingPeriod(); // ISO-8601 period
    }

    /**
     * A free trial is recognised only as a first pricing phase priced at zero micros; an offer
     * with no phases counts as having no trial.
     */
    private static boolean hasFreeTrial(final ProductDetails.SubscriptionOfferDetails offer) {

        final List<ProductDetails.PricingPhase> phases =
                offer.getPricingPhases().getPricingPhaseList();

        if (phases == null || phases.isEmpty()) return false;

        final ProductDetails.PricingPhase first =
                phases.get(
                        0
                );

        return first.getPriceAmountMicros() == 0;
    }

    /**
     * Captures state now, so every listener receives the same snapshot even if state is replaced
     * before the posted runnable runs. A listener that throws is logged, and the remaining
     * listeners are still called.
     */
    private void notifyListeners() {

        final EntitlementState s = this.state;

        runOnMain(
                () -> {
                    for (StateListener l : listeners) {
                        try {
                            l.onStateChanged(
                                    s
                            );
                        }
                        catch (Throwable t) {
                            log.log(
                                    Level.WARNING,
                                    "Listener error",
                                    t
                            );
                        }
                    }
                }
        );
    }

    /**
     * Maps a billing period to a sort rank, shortest first: P1W gives 1, P1M 2, P3M 3, P6M 4, P1Y
     * 5. Matching is by substring after upper-casing, so "p1y" gives 5. Null, an empty string or
     * an unlisted period such as P2W gives 999 and sorts last.
     */
    private static int planRank(String billingPeriod) {
        if (billingPeriod == null) return 999;
        final String p = billingPeriod.toUpperCase(Locale.US);
        if (p.contains("P1W")) return 1;
        if (p.contains("P1M")) return 2;
        if (p.contains("P3M")) return 3;
        if (p.contains("P6M")) return 4;
        if (p.contains("P1Y")) return 5;
        return 999;
    }
 
    public void onClose() {
    }

    /**
     * True only between a successful setup and the next disconnect.
     */
    public boolean isReady() {
        return this.connected;
    }

    /**
     * Runs after setup succeeds; each query also checks connected itself.
     */
    private void queryProducts() {

        queryInAppProducts(
                Arrays.asList(PLUS_PACKAGE)
        );

        querySubsProducts(
                Arrays.asList(PLUS_SUBSCRIPTION)
        );
    }

    /**
     * Posts to a Handler on the context's main looper, so callbacks from billing threads reach
     * listeners on the main thread. A new Handler is built on each call.
     */
    private void runOnMain(final Runnable r) {
        new Handler(context.getMainLooper()).post(r);
    }

    private void startConnection() {

        billingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(final BillingResult result) {

                // Any non-OK setup code leaves connected false and starts no new attempt here;
                // only a disconnect triggers reconnection.
                connected =
                        result.getResponseCode() ==
                                BillingClient.BillingResponseCode.OK;

                log.fine(
                        "onBillingSetupFinished rc=" + result.getResponseCode()
                );

                // Products and purchases are refreshed after every successful setup, including
                // reconnections.
                if (connected) {
                    queryProducts();
                    queryPurchases();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

                connected = false;

                log.fine(
                        "Billing service disconnected; reconnecting…"
                );

                // Reconnects at once; when that setup succeeds, products and purchases are queried
                // again.
                startConnection();
            }
        });
    }


    /**
     * Requests subscription details for the given ids. On an OK reply with a list, it replaces the
     * whole subsDetails cache with them in plan-rank order. A failed reply keeps the previous
     * cache, and listeners are notified only after a successful refresh.
     */
    private void querySubsProducts(
            final List<String> subs
    ) {

        if (!connected) return;

        final List<QueryProductDetailsParams.Product> subParams =
                new ArrayList<>();

        for (final String id : subs) {

            subParams.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(id)
                            .setProductType("subs")
                            .build()
            );
        }

        final QueryProductDetailsParams params =

                QueryProductDetailsParams.newBuilder()
                        .setProductList(subParams)
                        .build();

        billingClient.queryProductDetailsAsync(
                params, (result, details) -> {

                    final List<ProductDetails> list =
                            details != null
                                    ? details.getProductDetailsList()
                                    : null;

                    log.fine("SUBS details rc=" + result.getResponseCode() + " size=" + (list == null ? 0 : list.size()));

                    if (result.getResponseCode() ==
                            BillingClient.BillingResponseCode.OK &&
                            list != null) {

                        // Sort by plan rank, then by product id
                        sortByRank(list);

                        // Cleared only after a usable reply, so ids missing from the new list drop
                        // out of the cache.
                        productCache.subsDetails.clear();

                        for (final ProductDetails d_ : list) {

                            this.productCache
                                    .subsDetails
                                    .put(
                                            d_.getProductId(),
                                            d_
                                    );
                            // Each subscription detail is also written to the log at FINE level.
                            logProductDetails(d_);
                        }

                        // Listeners receive the unchanged entitlement state, which tells them
                        // fresh product details are available.
                        notifyListeners();
                    }
                }
        );

    }

    /**
     * Returns the price of the first pricing phase in micros, or Long.MAX_VALUE when there are no
     * phases, so such offers sort after every priced offer.
     */
    private static long firstPhasePriceMicros(final ProductDetails.SubscriptionOfferDetails offer) {

        final ProductDetails.PricingPhase p =
                firstPhase(
                        offer
                );

        if (p == null) {

            return Long.MAX_VALUE;
        }

        return p.getPriceAmountMicros();
    }

    /**
     * Sorts free-trial offers first, then by first-phase price in ascending order, then by
     * planRank of the first-phase period. Example: a trial priced at 0 micros precedes any
     * non-trial. Of two non-trials at 990000 and 1990000 micros, the cheaper comes first. Two
     * non-trials both at 990000 with P1M and P1Y put P1M (rank 2) before P1Y (rank 5).
     */
    private static final Comparator<ProductDetails.SubscriptionOfferDetails> OFFER_SORTER =
            (a, b) -> {
                // 1) Free trial first
                boolean ta =
                        hasFreeTrial(
                                a
                        );

                boolean tb =
                        hasFreeTrial(
                                b
                        );

                if (ta != tb) {

                    return ta
                            ? -1
                            : 1;
                }

                // 2) Cheapest first
                long pa =
                        firstPhasePriceMicros(
                                a
                        );

                long pb =
                        firstPhasePriceMicros(
                                b
                        );

                if (pa != pb) {

                    return Long.compare(
                            pa,
                            pb
                    );
                }

                // 3) Shortest period as tie-breaker
                return Integer.compare(

                        planRank(

                                phaseBillingPeriod(
                                        a
                                )
                        ),

                        planRank(

                                phaseBillingPeriod(
                                        b
                                )
                        )
                );
            };


    /**
     * Returns the cached offers of one subscription product sorted by OFFER_SORTER. They come as
     * an unmodifiable copy, so the list inside the cached details is not reordered. Unknown or
     * uncached ids, and products without offers, give an empty list.
     */
    public List<ProductDetails.SubscriptionOfferDetails> getOffers(final String productId) {

        final ProductDetails d_ =
                this.productCache
                        .subsDetails
                        .get(
                                productId
                        );

        if (d_ == null) {

            return Collections.emptyList();
        }

        final List<ProductDetails.SubscriptionOfferDetails> offers =
                d_.getSubscriptionOfferDetails();

        if (offers == null || offers.isEmpty()) {

            return Collections.emptyList();
        }

        final List<ProductDetails.SubscriptionOfferDetails> copy =
                new ArrayList<>(
                        offers
                );

        copy.sort(
                OFFER_SORTER
        );

        return Collections.unmodifiableList(
                copy
        );
    }

    /**
     * Returns only subscription details, in cache order (plan rank, then id); in-app details are
     * not included. The values are copied into a new list, so later cache refreshes do not change
     * the returned list.
     */
    public List<ProductDetails> getAllProductDetails() {

        return Collections.unmodifiableList(
                new ArrayList<>(
                        this.productCache
                                .subsDetails
                                .values()
                )
        );
    }

    /**
     * Starts the Play purchase screen for a cached subscription product. The third argument goes
     * to setOfferToken, so it takes an offer token such as one from getOffers. Unknown or uncached
     * ids, including PLUS_PACKAGE, return without any callback; otherwise the outcome arrives
     * later in onPurchasesUpdated.
     */
    public void launchPurchase(
            final Activity activity,
            final String productId,
            final String purchase_token
    )
    {
        final ProductDetails d_ =
                this.productCache
                        .subsDetails
                        .get(productId);
        if (d_ == null) return;
        BillingFlowParams.ProductDetailsParams
                offer = BillingFlowParams.ProductDetailsParams.newBuilder()
                .setProductDetails(d_)
                .setOfferToken(purchase_token)
                .build();
        BillingFlowParams
                params = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(offer))
                .build(); 
        billingClient.launchBillingFlow(activity, params);
    }

    /**
     * Follows the same pattern as querySubsProducts for one-time products: an OK reply with a list
     * replaces inAppDetails and notifies listeners, and errors keep the old cache. No sorting or
     * detail logging is done here.
     */
    private void queryInAppProducts(List<String> inapps){
        if (!this.connected) return ;

        // INAPP
        final List<QueryProductDetailsParams.Product> inappParams =
                new ArrayList<>();
        for (final String id : inapps) {

            inappParams.add(
                    QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(id)
                            .setProductType("inapp")
                            .build()
            );
        }



        final QueryProductDetailsParams inappQuery =
                QueryProductDetailsParams
                        .newBuilder()
                        .setProductList(inappParams)
                        .build();


        billingClient.queryProductDetailsAsync(
                inappQuery, (result, details) -> {

                    final List<ProductDetails> list =
                            (details != null)
                                    ? details.getProductDetailsList() : null; // list can be null on error

                    log.fine(
                            "INAPP details rc=" + result.getResponseCode() + " size=" + (list==null?0:list.size())
                    );

                    if (result.getResponseCode() ==
                            BillingClient.BillingResponseCode.OK &&
                            list != null) {

                        // Cleared only once a usable reply has arrived, so a failed refresh keeps
                        // the earlier details.
                        this.productCache.inAppDetails.clear();

                        for (final ProductDetails d_ : list) {
                            this.productCache
                                .inAppDetails
                                    .put(
                                            d_.getProductId(),
                                            d_
                                    );
                        }

                        notifyListeners();
                    }
                    }
        );
    }

    /** ---------- State + records ---------- */
    public void queryPurchases() {

        // Runs two independent asynchronous queries, one per product type. Each callback rebuilds
        // only its own owned set and records from scratch, then calls updateState. The first
        // callback to finish therefore saves and notifies using the other type's older data, and a
        // second save follows.
        if (!connected) return;

        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType("inapp")
                        .build(),
                (result, list) -> {
                    log.fine("queryPurchases INAPP rc="+result.getResponseCode()+" size="+(list==null?0:list.size()));
                    // A failed query returns before anything is cleared, so an error does not wipe
                    // ownership that was already known.
                    if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) return;
                        // Clearing first makes this reply authoritative for in-app products: a
                        // product missing from the list stops being owned.
                        this.inAppOwned.clear();
                        inAppRecords.clear();

                        if (list != null) {
                            for (Purchase p : list) {
                                if (p.getPurchaseState() != Purchase.PurchaseState.PURCHASED)
                                    continue;

                                acknowledgeIfNeeded(
                                        p
                                );

                                for (String id : p.getProducts()) {
                                    if (PLUS_PACKAGE.equals(id)) {
                                        this.inAppOwned.add(id);
                                        this.inAppRecords.put(
                                                id,
                                                toRecord(
                                                        p,
                                                        id,
                                                        false
                                                )
                                        );
                                    }
                                }
                            }
                        }

                        updateState();
                }
        );

        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType("subs")
                        .build(),
                (result, list) -> {
                        log.fine("queryPurchases SUBS rc="+result.getResponseCode()+" size="+(list==null?0:list.size()));
                        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) return;

                        // Same rebuild-from-scratch rule as the in-app callback, applied to
                        // subscriptions.
                        this.subsOwned.clear();
                        this.subsRecords.clear();

                        if (list != null) {
                            for (Purchase p : list) {
                                if (p.getPurchaseState() != Purchase.PurchaseState.PURCHASED)
                                    continue;

                                acknowledgeIfNeeded(
                                        p
                                );

                                for (String id : p.getProducts()) {

                                    if (PLUS_SUBSCRIPTION.equals(id)) {
                                        subsOwned.add(id);
                                        subsRecords.put(
                                                id,
                                                toRecord(
                                                        p,
                                                        id,
                                                        true
                                                )
                                        );
                                    }
                                }
                            }
                        }

                        this.updateState();

                    }
        );
    }

    /**
     * Builds a record for one product id of a purchase. The order id and auto-renew flag are read
     * inside try blocks, so a throw from either becomes null or false instead of aborting the
     * purchase loop.
     */
    private PurchaseRecord toRecord(final Purchase p, final String productId, final boolean subscription) {
        String orderId=null;
        try {
                orderId = p.getOrderId();
            }
            catch (Throwable ignore) {

            }
        boolean autoRunning=false;
        try{
            autoRunning = p.isAutoRenewing();
        }
        catch (Throwable e){
          autoRunning = false;
        }
        return new PurchaseRecord(productId, subscription, p.getPurchaseToken(), orderId, p.getPurchaseTime(), p.isAcknowledged(), autoRunning);
    }

    /**
     * Entitlement comes only from the owned sets: lifetime when any in-app id is owned, subscriber
     * when any subscription id is owned. Example: subsOwned holds PLUS_SUBSCRIPTION and inAppOwned
     * is empty, so this calls saveState(false, true).
     */
    private void updateState() {

        saveState(
                !inAppOwned.isEmpty(),
                !subsOwned.isEmpty()
        );
    }

    /**
     * Replaces the in-memory state, saves it and notifies listeners every time, even when the
     * flags did not change. The store takes its own updatedAt from a separate clock read, so the
     * saved and in-memory timestamps can differ slightly.
     */
    private void saveState(final boolean lifetime, final boolean subscriber) {
        state = new EntitlementState(lifetime, subscriber, System.currentTimeMillis());
        store.save(lifetime, subscriber);
        notifyListeners();
    }

    public EntitlementState getState() {
        return state;
    }

    public void addListener(final StateListener l) {
        this.listeners.add(l);

        final BillingManager self = this;

        // The state is read when the posted runnable runs, not at registration, so the first call
        // sees any save made in between.
        runOnMain(() -> l.onStateChanged(self.state));
    }

    public void removeListener(final StateListener l) {
        this.listeners.remove(l);
    }


    /** ---------- Acknowledge ---------- */
    private void acknowledgeIfNeeded(final Purchase p) {

        // Already-acknowledged purchases are skipped. Otherwise an acknowledgement is sent and its
        // result is only logged; an unacknowledged purchase is tried again only when a later query
        // or update sees it.
        if (p.isAcknowledged())
            return;

        billingClient.acknowledgePurchase(
                AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(p.getPurchaseToken())
                        .build(),
                result -> log.fine("ack rc=" + result.getResponseCode())
        );
    }

    /** ---------- Human-readable dump ---------- */
    public String describePurchases() {
        // Writes one CRLF-terminated line per record, subscriptions first, then in-app. The order
        // id appears only when non-empty and autoRenew only when true (subscription lines only).
        // ACK=PENDING appears when the record was unacknowledged at capture time. With no records
        // the text is "No active purchases".
        final StringBuilder sb = new StringBuilder();
        // Formatted in UTC with a literal Z, so the output does not depend on the device time
        // zone.
        final DateFormat df =
                new SimpleDateFormat(
                        "yyyy-MM-dd'T'HH:mm:ss'Z'"
                );
        df.setTimeZone(
                TimeZone.getTimeZone(
                        "UTC"
                )
        );
        for (final PurchaseRecord r : subsRecords.values()) {
            sb.append(
                    "SUBS: "
            ).append(
                    r.productId
            ).append(
                    "  token=").append(
                    r.purchaseToken
            );
            if (r.orderId != null && !r.orderId.isEmpty())
                sb.append(
                        "  order="
                ).append(
                        r.orderId
                );
            sb.append(
                    "  time="
            ).append(
                    df.format(new Date(r.purchaseTime))
            );
            if (r.autoRenewing)
                sb.append(
                        "  autoRenew=true"
                );
            if (!r.acknowledged)
                sb.append(
                        "  ACK=PENDING"
                );
            sb.append(
                    "\r\n"
            );
        }

        for (final PurchaseRecord r : inAppRecords.values()) {

            sb.append(
                    "INAPP: "
            ).append(
                    r.productId
            ).append(
                    "  token=").append(
                    r.purchaseToken
            );

            if (r.orderId != null && !r.orderId.isEmpty())
                sb.append(
                        "  order="
                ).append(
                        r.orderId
                );

            sb.append(
                    "  time="
            ).append(
                    df.format(new Date(r.purchaseTime))
            );

            if (!r.acknowledged)
                sb.append(
                        "  ACK=PENDING"
                );
            sb.append(
                    "\r\n"
            );
        }

        if (sb.length() == 0)
            sb.append(
                    "No active purchases\r\n"
            );
        return sb.toString();
    }

    /**
     * Returns the subscription record when one exists, of which there is at most one, for
     * PLUS_SUBSCRIPTION. Otherwise it returns the PLUS_PACKAGE record, or null when neither is
     * owned.
     */
    public PurchaseRecord getActiveSubscription() {

        if (!this.subsRecords.isEmpty())
            return subsRecords.values().iterator().next();

        return getPlusPackage();
    }

    public PurchaseRecord getPlusPackage() {
        return inAppRecords.get(PLUS_PACKAGE);
    }

    /**
     * Expects getPricingPhases to be non-null; returns null only for a null or empty phase list.
     */
    private static ProductDetails.PricingPhase firstPhase(ProductDetails.SubscriptionOfferDetails offer) {

        final List<ProductDetails.PricingPhase> phases =
                offer.getPricingPhases().getPricingPhaseList();

        if (phases == null || phases.isEmpty()) {

            return null;
        }

        return phases.get(0);
    }

    /**
     * Uses only the first offer's first phase, so a product is ranked by whichever offer is listed
     * first; a product with no offers gives an empty string, ranked 999.
     */
    private static String productBillingPeriod(final ProductDetails d_)
    {
        final List<ProductDetails.SubscriptionOfferDetails> offers =
                d_.getSubscriptionOfferDetails();

        if (offers == null || offers.isEmpty()) {

            return "";
        }

        return phaseBillingPeriod(
                offers.get(0)
        );
    }

    /**
     * Sorts in place by planRank of each product's billing period, then by product id when ranks
     * are equal. Example: a P1Y product (rank 5) comes after a P1M one (rank 2), and two products
     * without offers (both 999) are ordered by id.
     */
    private static void sortByRank(List<ProductDetails> list) {
        if (list == null) return;
        list.sort((p1, p2) -> {

            final int r1 =
                    planRank(
                            productBillingPeriod(
                                    p1
                            )
                    );

            final int r2 =
                    planRank(
                            productBillingPeriod(
                                    p2
                            )
                    );

            if (r1 != r2) {
                return Integer.compare(
                        r1,
                        r2
                );
            }

            return p1.getProductId()
                    .compareTo(
                            p2.getProductId()
                    );
        });
    }


    /**
     * Logs at FINE level: one line for the product, one per offer with its base plan, offer id,
     * token and phase count, and one per phase with price, period and recurrence mode.
     */
    private static void logProductDetails(final ProductDetails d_) {

        log.fine(
                "SUBS ProductDetails: id=" + d_.getProductId() +
                        " title=" + d_.getTitle()
        );

        final List<ProductDetails.SubscriptionOfferDetails>
                offersList =
                d_.getSubscriptionOfferDetails();

        if (offersList == null || offersList.isEmpty()) {

            log.fine(
                    "  offers: NONE"
            );
            return;
        }

        for (int i = 0; i < offersList.size(); i++) {

            final ProductDetails.SubscriptionOfferDetails o =
                    offersList.get(i);

            String basePlanId =
                    o.getBasePlanId();

            String offerId =
                    o.getOfferId();

            String token =
                    o.getOfferToken();

            ProductDetails.PricingPhases phases =
                    o.getPricingPhases();

            // A null PricingPhases object counts as zero phases and skips the per-phase loop.
            int phaseCount = phases == null
                    ? 0
                    : phases.getPricingPhaseList().size();

            log.fine("  offer[" + i + "] basePlanId=" + basePlanId +
                    " offerId=" + offerId +
                    " token=" + token +
                    " phases=" + phaseCount);

            if (phases != null) {

                for (
                        int j = 0;
                        j < phases.getPricingPhaseList().size();
                        j++
                ) {

                    final ProductDetails.PricingPhase ph =
                            phases.getPricingPhaseList().get(j);

                    log.fine(
                            "    phase[" + j + "]: " + ph.getFormattedPrice() +
                                    " period=" + ph.getBillingPeriod() +
                                    " recMode=" + ph.getRecurrenceMode()
                    );
                }
            }
        }
    }

}
