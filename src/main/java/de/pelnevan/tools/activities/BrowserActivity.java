/*
 * In-app browser that stays within allowed hosts and URL prefixes. start packs the start page,
 * allowed domains, purchase info, ad id and test devices into an intent. onCreate reads them,
 * configures a RestrictedWebViewClient in strict mode with the host and prefix lists, reports
 * loading progress in the window and loads the start page. Back first steps through the WebView
 * history and closes the activity only when there is none.
 */
package de.pelnevan.tools.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import app.views.RestrictedWebViewClient;

import app.billing2.LayoutIds;
import app.billing2.MenuIds;
import app.billing2.ViewIds;

/**
 * A browser only showing relevant pages with no dead ends.
 *
 */
public class BrowserActivity extends AppCompatActivity {

    /** The start page. */
    private String startPage;

    /** The test devices. */
    private String[] testDevices;

    /** The ad id. */
    private String adId;

    /** The purchase info. */
    private String purchaseInformation;

    /** The web view. */
    private WebView webView;

    /**
     * Start.
     *
     * @param context the context
     * @param start the start
     * @param domains the domains
     * @param purchaseInformation the purchase information
     * @param adId the ad id
     * @param testDevices the test devices
     */
    public static void start(final Context context, final String start, final String[] domains, final String purchaseInformation, final String adId, final String[] testDevices) {
        Intent intent = new Intent(context, BrowserActivity.class);
        // start sets "allowed_domains" but no "allowed_urls", so a launch through start gives the
        // client a null prefix list.
        intent.putExtra("allowed_domains", domains);
        intent.putExtra("start_page", start);
        intent.putExtra("PurchaseInformation", purchaseInformation);
        intent.putExtra("AdId", adId);
        intent.putExtra("TestDevices", testDevices);
        context.startActivity(intent);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The progress feature must be requested before super.onCreate and setContentView for
        // setProgress to show anything.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds.browser);

        final Activity activity = this;
        webView = (WebView) findViewById(ViewIds.webView);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(final WebView view, final int progress) {
                // WebView progress runs from 0 to 100, and window progress from 0 to 10000, so it
                // is scaled by 100. For example, 45 becomes 4500.
                activity.setProgress(progress * 100);
            }
        });

        RestrictedWebViewClient client = new RestrictedWebViewClient();
        client.setStrictMode(true);
        webView.setWebViewClient(client);
        webView.getSettings().setJavaScriptEnabled(true);

        Intent intent = getIntent();
        // getStringArrayExtra returns null when the extra is absent, and that null goes to the
        // client unchanged.
        String[] allowedPrefixes = intent.getStringArrayExtra("allowed_urls");
        String[] allowedHosts = intent.getStringArrayExtra("allowed_domains");
        purchaseInformation = intent.getStringExtra("PurchaseInformation");
        testDevices = intent.getStringArrayExtra("TestDevices");
        adId = intent.getStringExtra("AdId");
        startPage = intent.getStringExtra("start_page");

        // The lists are set on the client after it is attached but before loadUrl, so they are in
        // place for the first page.
        client.setAllowedHosts(allowedHosts);
        client.setAllowedPrefixes(allowedPrefixes);

        // startPage is null if the intent carried no "start_page" extra.
        webView.loadUrl(startPage);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(MenuIds.browser, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Only key-down events are handled here, and back returns true, so it never reaches super.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    // Back walks the page history first and leaves the activity only from the
                    // first page.
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }
                    return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The back menu item finishes the activity, and the event is still passed on to super.
        if (item.getItemId() == ViewIds.menuBack) { // back
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
