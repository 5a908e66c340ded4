/*
 * Downloads an ad page in the background, renders it into one static WebView, and opens a
 * full-screen activity that hosts that WebView once the page has loaded. showAd starts an
 * HtmlLoadTask, whose background step fetches the text. On the main thread, showHtml creates the
 * shared WebView on first use and loads the HTML with the page's directory as base. The page
 * listener starts the activity only when the WebView has no parent. onCreate attaches the WebView
 * and onDestroy detaches it, so a later activity can reuse it.
 */
package de.pelnevan.tools.activities;

import app.dialog.ActionCallback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;

import app.views.BasicWebViewClient;
import app.views.PageListener;

import java.io.File;

import app.billing2.LayoutIds;
import app.billing2.UrlTextReader;
import app.billing2.ViewIds;

/**
 * The Class AdDialogActivity.
 */
public class AdDialogActivity extends Activity {

    /** The web view. */
    private static WebView webView;

    /** The container. */
    private ViewGroup container;

    /** The back/cancel callback. */
    private static ActionCallback closeCallback;

    /** A no-operation action callback. */
    public static final ActionCallback NO_OP = new ActionCallback() {
        @Override
        public void onAction() {
        }
    };

    /**
     * Clear close callback.
     */
    private void clearCloseCallback() {
        closeCallback = null;
    }

    /**
     * Show ad.
     * 
     * @param context the context
     * @param url the url
     */
    public static void showAd(final Context context, final String url) {
        // The download runs off the main thread, so the ad appears later, once the page listener
        // fires.
        new HtmlLoadTask(context, url).execute();
    }

    /**
     * Closes the dialog.
     * 
     * @param view the view
     */
    public void onCloseClick(final View view) {
        // Public with a View parameter, the signature a layout onClick attribute needs.
        finish();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // The progress feature is requested before super.onCreate and setContentView, because
        // window features must be requested before content is added.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(LayoutIds.adDialog);

        container = (ViewGroup) findViewById(ViewIds.adContainer);
        // Without a prepared WebView, for example when the activity was started other than through
        // showAd, there is nothing to show, so it closes at once.
        if (webView == null) {
            finish();
            return;
        }
        // FILL_PARENT in both directions makes the WebView fill the ad container.
        container.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        if (container != null) {
            // The static WebView outlives this activity. Detaching it clears its parent, so the
            // page listener can launch a new activity for a later ad.
            container.removeAllViews();
        }
        super.onDestroy();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (closeCallback != null) {
                closeCallback.onAction();
            }
            // The callback is cleared after it runs, so it fires at most once.
            clearCloseCallback();
            finish();
        }
        // Every key is consumed, so only back has any effect here.
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Downloads the ad page and shows it.
     */
    private static class HtmlLoadTask extends AsyncTask<String, String, String> {

        /** The context. */
        private final Context context;

        /** The url of the ad page. */
        private final String url;

        HtmlLoadTask(final Context context, final String url) {
            this.context = context;
            this.url = url;
        }

        @Override
        protected String doInBackground(final String... params) {
            // The result is passed unchanged to onPostExecute.
            String downloadText = UrlTextReader.downloadText(url);
            return downloadText;
        }

        @Override
        protected void onPostExecute(final String result) {
            // onPostExecute runs on the main thread, where the WebView has to be created and used.
            showHtml(result);
        }

        /**
         * Show html.
         * 
         * @param html the resulting text of html page
         */
        protected void showHtml(final String html) {
            // Only the first call builds the WebView and its listener. Later calls reuse them, and
            // the listener keeps the context and html captured by that first task.
            if (webView == null) {
                webView = new WebView(context);
                BasicWebViewClient client = new BasicWebViewClient();
                webView.setWebViewClient(client);
                // JavaScript is disabled for the downloaded ad content.
                webView.getSettings().setJavaScriptEnabled(false);
                // set optional callback
                client.setPageListener(new PageListener() {
                    @Override
                    public void onPageLoaded() {
                        // A parent means the WebView is already shown in an activity, so no second
                        // activity is started.
                        if (webView.getParent() != null) {
                            return;
                        }
                        Intent i = new Intent(context, AdDialogActivity.class);
                        i.putExtra("html", html);
                        context.startActivity(i);
                    }
                });
            }

            // the directory of the ad page is the base URL for relative links
            String fakeFile = url.substring(0, url.lastIndexOf(File.separator) + 1);
            webView.loadDataWithBaseURL(fakeFile, html, "text/html", "UTF-8", "");
        }
    }

}
