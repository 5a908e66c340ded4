/*
 * Shows a full-screen page in a WebView whose navigation is limited by a RestrictedWebViewClient
 * set up from intent extras. launch packs the start page and the allowed URL prefixes into the
 * intent. onCreate reads them back, prepares the window, the view and its two clients, then loads
 * the start page. The back key walks the WebView history and closes the activity once that history
 * is empty.
 */
package de.pelnevan.tools.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import app.views.RestrictedWebViewClient;

import app.billing2.LayoutIds;
import app.billing2.ViewIds;

public class FullPageAdActivity extends Activity {

    private WebView webView;

    private String startPage;

    public static void launch(Context context, String startPage, String[] allowedUrls) {
        Intent intent = new Intent(context, FullPageAdActivity.class);
        intent.putExtra("allowed_urls", allowedUrls);
        intent.putExtra("start_page", startPage);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The progress feature is requested before super.onCreate and setContentView, because
        // window features cannot be requested once content exists.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(LayoutIds.fullPageAdLayout);
        final Activity activity = this;
        webView = (WebView) findViewById(ViewIds.webView);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // WebChromeClient reports 0 to 100 while the window progress bar spans 0 to 10000,
                // so 50 percent becomes 5000.
                activity.setProgress(progress * 100);
            }
        });
        RestrictedWebViewClient restrictedWebViewClient = new RestrictedWebViewClient();
        webView.setWebViewClient(restrictedWebViewClient);
        webView.getSettings().setJavaScriptEnabled(true);

        Intent intent = getIntent();
        String[] allowedUrls = intent.getStringArrayExtra("allowed_urls");
        // launch puts no allowed_domains extra, so only other senders of this intent supply the
        // host list.
        String[] allowedHosts = intent.getStringArrayExtra("allowed_domains");

        startPage = intent.getStringExtra("start_page");

        restrictedWebViewClient.setAllowedHosts(allowedHosts);
        restrictedWebViewClient.setAllowedPrefixes(allowedUrls);
        webView.loadUrl(startPage);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        finish();
                    }
                    // Returning true consumes the key, so the default back handling does not also
                    // run.
                    return true;
            }

        }
        return super.onKeyDown(keyCode, event);
    }

}
