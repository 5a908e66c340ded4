/*
 * Lets the WebView load only URLs that match an allowed prefix or an exact allowed host. mailto
 * and activity links are handled first, the same way as in BasicWebViewClient, so they skip the
 * allow lists. A URL that is not allowed is either opened in a browser or refused with a toast,
 * depending on strictMode.
 */
package app.views;

import android.content.Intent;
import android.net.MailTo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.logging.Level;
import java.util.logging.Logger;

import app.billing2.BrowserUtils;
import app.billing2.SystemDiagnostics;

/**
 * WebViewClient that only loads URLs matching one of the allowed prefixes or hosts.
 */
public class RestrictedWebViewClient extends WebViewClient {

    private static final Logger logger = Logger.getLogger(RestrictedWebViewClient.class.getName());
    private String[] allowedPrefixes;
    private String[] allowedHosts;
    private StringCallback linkListener;
    private PageListener pageListener;
    /**
     * Defaults to true, so a URL that is not allowed goes to the browser until this is changed.
     */
    private boolean strictMode = true;

    /**
     * Returns the parsed host, or the empty string when the URL cannot be parsed. java.net.URI
     * gives a null host for URLs with no host part.
     */
    private String extractHost(String url) {
        String host = "";
        try {
            URI uri = new URI(url);
            return uri.getHost();
        } catch (URISyntaxException e) {
            return host;
        }
    }

    /**
     * Uses exact, case-sensitive equality, so a subdomain of an allowed host does not match. A
     * null host never matches, and a null array allows nothing.
     */
    private boolean isHostAllowed(String url) {
        String urlHost = extractHost(url);
        if (allowedHosts != null) {
            for (String allowedHost : allowedHosts) {
                if (urlHost != null && urlHost.equals(allowedHost)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Uses a plain string prefix test. A null array allows nothing, and an empty string entry
     * would match every URL.
     */
    private boolean isPrefixAllowed(String url) {
        if (allowedPrefixes != null) {
            for (String entry : allowedPrefixes) {
                if (url.startsWith(entry)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * URLs with one of these host names are allowed for loading.
     */
    public void setAllowedHosts(String[] allowedHosts) {
        this.allowedHosts = allowedHosts;
    }

    /**
     * URLs starting with one of these prefixes are allowed for loading.
     */
    public void setAllowedPrefixes(String[] allowedPrefixes) {
        this.allowedPrefixes = allowedPrefixes;
    }

    /**
     * If set, URLs that are not allowed are opened outside the WebView; otherwise a toast is shown.
     */
    public void setStrictMode(boolean strictMode) {
        this.strictMode = strictMode;
    }

    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (pageListener != null) pageListener.onPageLoaded();
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Unlike BasicWebViewClient, only the raw description is shown.
        CharSequence text = description;
        int duration = Toast.LENGTH_SHORT;
        Toast toast = Toast.makeText(view.getContext(), text, duration);
        toast.show();

    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Checked before the allow lists, so mailto links are always handled here.
        if (url.startsWith("mailto:")) {
            // Open send email
            MailTo mailTo = MailTo.parse(url);
            Intent intent = BrowserUtils.createEmailIntent(view.getContext(), mailTo.getTo(), mailTo.getSubject(), mailTo.getBody(), mailTo.getCc());
            view.getContext().startActivity(intent);
            if (linkListener != null) linkListener.onResult(url);
            return true;
        }

        // Starts an activity of the app given by its class name
        if (url.startsWith("activity:")) {
            // As in BasicWebViewClient, every occurrence of the marker is removed before the class
            // lookup under a fixed package prefix.
            String simpleActivity = url.replace("activity:", "");
            try {
                Class actvityClass = Class.forName("de.pelnevan." + simpleActivity);
                Intent intent = new Intent(view.getContext(), actvityClass);
                view.getContext().startActivity(intent);
                if (linkListener != null) linkListener.onResult(url);
            } catch (ClassNotFoundException e) {
                logger.log(Level.SEVERE, SystemDiagnostics.getStackTraceString(e));
            }
            return true;
        }

        // Passing either list is enough. Returning false lets the WebView load the URL itself.
        if (isPrefixAllowed(url) || isHostAllowed(url)) {
            return false;
        } else {
            if (strictMode) {
                BrowserUtils.openInBrowser(view.getContext(), url);
            } else {
                Toast.makeText(view.getContext(), "Surfing to this url is not allowed", Toast.LENGTH_SHORT).show();
            }

            // A URL that is not allowed is always consumed here, so the WebView never loads it.
            return true;
        }
    }
}
