/*
 * Downloads HTML on a background thread, loads it into a WebView inside an inflated layout, and
 * builds and shows the dialog only after that page has loaded. loadContent inflates contentView
 * and starts ContentLoadTask, whose onPostExecute runs on the UI thread, creates webViewClient
 * with showListener as its page listener and loads the text. showListener.onPageLoaded then reads
 * contentView, webViewClient, the title, the button texts and the callbacks, so all of them must
 * be set before the page finishes loading. A Back press reaches cancelCallback only when one is
 * set, because only then is a CallbackDialog used.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import app.views.BasicWebViewClient;
import app.views.PageListener;
import app.views.StringCallback;

import app.billing2.LayoutIds;
import app.billing2.UrlTextReader;
import app.billing2.ViewIds;
import app.billing2.ViewIds2;

/**
 * Dialog showing information about the application
 */
public class AboutDialog {

    /**
     * Shared callback that does nothing, for a button whose click should only close the dialog.
     */
    public final static ActionCallback noOpCallback = new ActionCallback() {

        @Override
        public void onAction() {
        }

    };
    private final static StringCallback noOpStringCallback = new StringCallback() {

        @Override
        public void onResult(String s) {
        }

    };
    private final Activity activity;
    private String title;
    private String message;
    private String positiveText;
    private String negativeText;
    private String neutralText;
    private ActionCallback positiveCallback;
    private ActionCallback negativeCallback;
    private ActionCallback neutralCallback;
    private ActionCallback cancelCallback;
    private BasicWebViewClient webViewClient;
    private View contentView;
    private Button positiveButton;
    private Button negativeButton;
    private Button neutralButton;
    /**
     * Builds the dialog around contentView from whatever the fields hold at the moment the page
     * reports that it has loaded.
     */
    private final PageListener showListener = new PageListener() {
        @Override
        public void onPageLoaded() {
            PreferenceManager.getDefaultSharedPreferences(activity);

            final Dialog dialog;
            // With a cancel callback, CallbackDialog keeps the dialog open on Back and on outside
            // touches and reports Back to that callback instead.
            if (cancelCallback != null) {
                dialog = new CallbackDialog(activity, android.R.style.Theme_Dialog, cancelCallback);
            } else {
                dialog = new Dialog(activity, android.R.style.Theme_Dialog);
            }
            // Any link the web client reports closes the dialog; the new URL itself is not used
            // here.
            webViewClient.setLinkListener(new StringCallback() {
                @Override
                public void onResult(String newUrl) {
                    dialog.dismiss();
                }
            });
            dialog.setTitle(title);
            // Android requires window features to be requested before setContentView, which runs
            // further down.
            dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
            // Counts only the negative and neutral buttons that stay in the layout.
            int buttonCount = 0;
            positiveButton = (Button) contentView.findViewById(ViewIds.positiveButton);
            if (positiveCallback != null) {
                positiveButton.setText(positiveText);
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The dialog is closed first, and the callback field is read at click time
                        // rather than when the dialog was built.
                        dialog.dismiss();
                        if (positiveCallback != null) {
                            positiveCallback.onAction();
                        }
                    }
                });
            } else {
                // Removing an unconfigured button from its parent row leaves only the configured
                // buttons in the layout.
                LinearLayout parent = (LinearLayout) positiveButton.getParent();
                parent.removeView(positiveButton);
            }
            negativeButton = (Button) contentView.findViewById(ViewIds.negativeButton);

            if (negativeCallback != null) {
                buttonCount++;
                negativeButton.setText(negativeText);
                negativeButton
                        .setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                dialog.dismiss();
                                negativeCallback.onAction();
                            }
                        });
            } else {
                LinearLayout parent = (LinearLayout) negativeButton.getParent();
                parent.removeView(negativeButton);
            }
            neutralButton = (Button) contentView.findViewById(ViewIds.neutralButton);

            if (neutralCallback != null) {
                buttonCount++;
                neutralButton.setText(neutralText);
                neutralButton
                        .setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                dialog.dismiss();
                                neutralCallback.onAction();
                            }
                        });
            } else {
                LinearLayout parent = (LinearLayout) neutralButton.getParent();
                parent.removeView(neutralButton);
            }

            // When exactly one of the negative and neutral buttons remains, the positive button
            // gets weight 1 so it takes a share of the row's free width.
            if (buttonCount == 1) {
                LinearLayout.LayoutParams lp =
                        (LinearLayout.LayoutParams) positiveButton.getLayoutParams();
                lp.weight = 1;
                positiveButton.setLayoutParams(lp);
            }
            // The page loads asynchronously, so the activity may have finished in the meantime;
            // showing a dialog on a finishing or destroyed activity's window fails, so the dialog
            // is not shown.
            if (activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            dialog.setContentView(contentView);
            dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
                    ViewIds2.aboutIcon);
            dialog.show();
        }
    };

    public AboutDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * The resource id is resolved to a string that becomes the message, then loading starts; the
     * dialog appears later, after the download and the page load.
     */
    public static void showAboutDialog(Activity activity, String title, int assetNameConstant) {
        AboutDialog dialog = new AboutDialog(activity);
        dialog.setTitle(title);
        dialog.setMessage(activity.getResources().getString(assetNameConstant));
        dialog.loadContent();
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void loadContent() {
        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated without a parent because it becomes the dialog's content view later, in
        // onPageLoaded.
        contentView = inflater.inflate(LayoutIds.webDialog, null);
        final String url = "http://vendor.example/ads/about.html";
        // A local task class, so doInBackground can read the final url; the network read stays off
        // the UI thread and the WebView is touched only in onPostExecute.
        class ContentLoadTask extends AsyncTask<String, Void, String> {
            @Override
            protected String doInBackground(String... params) {
                return UrlTextReader.downloadText(url);
            }

            @Override
            protected void onPostExecute(String html) {
                WebView webView = (WebView) contentView.findViewById(ViewIds.webView);
                // The base URL lets relative links and resources in the downloaded HTML resolve
                // against the remote folder.
                String baseUrl = "http://vendor.example/ads/";
                webViewClient = new BasicWebViewClient();
                webViewClient.setPageListener(showListener);
                webView.setWebViewClient(webViewClient);

                WebSettings webSettings = webView.getSettings();
                // Scripts in the downloaded page are not run.
                webSettings.setJavaScriptEnabled(false);

                webView.loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", "");
            }
        }
        new ContentLoadTask().execute();
    }
}
