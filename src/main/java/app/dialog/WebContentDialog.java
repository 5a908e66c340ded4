/*
 * Loads HTML text for a named asset into a WebView and builds and shows the dialog only after that
 * page has loaded. loadContent inflates contentView, wires webViewClient to showListener and loads
 * the HTML against the asset folder. showListener.onPageLoaded then reads the title, button texts
 * and callbacks, so every setter must be called before loadContent. The positive button is always
 * kept, the negative and neutral ones only when their callbacks are set, and any link the page
 * reports closes the dialog. A Back press is reported only when a cancel callback is set, through
 * CallbackDialog.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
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
import app.billing2.LogHelper;
import app.billing2.StringIds2;
import app.billing2.ViewIds;
import app.billing2.ViewIds2;

/**
 * A dialog, designed to load static html content into a web view.<br>
 * The positive button is always visible. The other buttons become visible when their
 * callbacks are set.
 */
public class WebContentDialog {

    /**
     * Public do-nothing callback; showWebDialog uses it so the positive button only closes the
     * dialog.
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
    private String assetName;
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
    private final PageListener showListener = new PageListener() {
        @Override
        public void onPageLoaded() {
            PreferenceManager.getDefaultSharedPreferences(activity);

            final Dialog dialog;
            // CallbackDialog keeps the dialog open on Back and on outside touches and reports the
            // first Back press to cancelCallback; without one, a plain Dialog is used.
            if (cancelCallback != null) {
                dialog = new CallbackDialog(activity, android.R.style.Theme_Dialog, cancelCallback);
            } else {
                dialog = new Dialog(activity, android.R.style.Theme_Dialog);
            }
            webViewClient.setLinkListener(new StringCallback() {
                @Override
                public void onResult(String newUrl) {
                    dialog.dismiss();
                }
            });

            dialog.setTitle(title);
            // Requested before setContentView, as Android requires for window features.
            dialog.requestWindowFeature(Window.FEATURE_LEFT_ICON);
            // Starts at 1 because the positive button is always shown.
            int buttonCount = 1;
            positiveButton = (Button) contentView.findViewById(ViewIds.positiveButton);
            positiveButton.setText(positiveText);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                    // The positive callback may be unset; the button then only dismisses the
                    // dialog.
                    if (positiveCallback != null) {
                        positiveCallback.onAction();
                    }
                }
            });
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
                // Dropping unused buttons from their LinearLayout lets the remaining ones share
                // the row.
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

            // Example: with no negative and no neutral callback the count stays at 1, so the lone
            // positive button gets weight 1 and fills the row; with one extra button the count is
            // 2 and the layout weights stay as inflated.
            if (buttonCount == 1) {
                LinearLayout.LayoutParams lp =
                        (LinearLayout.LayoutParams) positiveButton.getLayoutParams();
                lp.weight = 1;
                positiveButton.setLayoutParams(lp);
            }
            dialog.setContentView(contentView);
            dialog.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON,
                    ViewIds2.dialogIcon);
            dialog.show();
        }
    };

    public WebContentDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Resolves the resource id to an asset name and the shared button label, sets a do-nothing
     * positive callback, then starts loading; the dialog appears once the page has loaded.
     */
    public static void showWebDialog(Activity activity, String title, int assetNameConstant) {
        WebContentDialog dialog = new WebContentDialog(activity);
        dialog.setTitle(title);
        dialog.setAssetName(activity.getResources().getString(assetNameConstant));
        dialog.setPositiveText(activity.getResources().getString(StringIds2.positiveButtonText));
        dialog.setPositiveCallback(WebContentDialog.noOpCallback);
        dialog.loadContent();
    }

    public void loadContent() {
        // Text for assetName is obtained on the calling thread before any view is inflated.
        String html = LogHelper.getText(activity, assetName);
        LayoutInflater inflater = activity.getLayoutInflater();
        contentView = inflater.inflate(LayoutIds.webDialog, null);
        WebView webView = (WebView) contentView.findViewById(ViewIds.webView);
        webViewClient = new BasicWebViewClient();
        webViewClient.setPageListener(showListener);
        webView.setWebViewClient(webViewClient);

        WebSettings webSettings = webView.getSettings();
        // Scripts in the loaded page may run.
        webSettings.setJavaScriptEnabled(true);

        // Using the asset folder as the base URL lets relative links, images and styles in the
        // HTML resolve to files bundled in the app's assets.
        webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", "");
    }

    public void setPositiveText(String positiveText) {
        this.positiveText = positiveText;
    }

    public void setNegativeText(String negativeText) {
        this.negativeText = negativeText;
    }

    public void setNeutralText(String neutralText) {
        this.neutralText = neutralText;
    }

    public void setPositiveCallback(ActionCallback positiveCallback) {
        this.positiveCallback = positiveCallback;
    }

    public void setNegativeCallback(ActionCallback negativeCallback) {
        this.negativeCallback = negativeCallback;
    }

    public void setNeutralCallback(ActionCallback neutralCallback) {
        this.neutralCallback = neutralCallback;
    }

    /**
     * Must be set before the page finishes loading, since the dialog type is chosen at that point.
     */
    public void setCancelCallback(ActionCallback cancelCallback) {
        this.cancelCallback = cancelCallback;
    }

    public void setAssetName(String assetName) {
        this.assetName = assetName;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
