/*
 * Routes WebView link clicks by scheme. mailto links open an email intent, activity links start an
 * app screen by class name, and http or https links go to an outside viewer. Anything else loads
 * in the WebView itself. The optional page and link listeners are null-checked at each use, and
 * load errors are shown as a short toast.
 */
package app.views;

import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.util.logging.Level;
import java.util.logging.Logger;

import app.billing2.BrowserUtils;
import app.billing2.SystemDiagnostics;

/**
 * Handles page loading events
 */
public class BasicWebViewClient extends WebViewClient {

    /**
     * Used only to log a failed class lookup for an activity link.
     */
    private static final Logger logger = Logger.getLogger(BasicWebViewClient.class.getName());
    private PageListener pageListener;
    private StringCallback linkListener;

    public BasicWebViewClient() {
        super();
    }

    /**
     * Reports when the page has been fully loaded
     */
    public void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }

    /**
     * Reports when the user clicks on a link
     */
    public void setLinkListener(StringCallback linkListener) {
        this.linkListener = linkListener;
    }

    public void onPageFinished(WebView view, String url) {
        // The base handling runs first, and the listener then fires after every finished page
        // load.
        super.onPageFinished(view, url);
        if (pageListener != null) pageListener.onPageLoaded();
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The error code and failing URL are ignored; only the description is shown, behind a
        // fixed prefix.
        CharSequence text = "Oh no! " + description;
        int duration = Toast.LENGTH_SHORT;
        Toast toast = Toast.makeText(view.getContext(), text, duration);
        toast.show();

    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // This and the activity check run before the http check, so these schemes are never handed
        // to the outside viewer.
        if (url.startsWith("mailto:")) {
            // Open send email
            MailTo mailTo = MailTo.parse(url);
            // MailTo splits the link into recipient, subject, body and cc, which become the email
            // intent.
            Intent intent = BrowserUtils.createEmailIntent(view.getContext(), mailTo.getTo(), mailTo.getSubject(), mailTo.getBody(), mailTo.getCc());
            view.getContext().startActivity(intent);
            if (linkListener != null) linkListener.onResult(url);
            return true;
        }

        // Starts an activity of the app given by its class name
        if (url.startsWith("activity:")) {
            // replace removes every occurrence of the marker, not only the leading one. For
            // example, "activity:Settings" becomes "Settings", which is then looked up under a
            // fixed package prefix.
            String simpleActivity = url.replace("activity:", "");
            try {
                Class actvityClass = Class.forName("de.pelnevan." + simpleActivity);
                Intent intent = new Intent(view.getContext(), actvityClass);
                view.getContext().startActivity(intent);
                if (linkListener != null) linkListener.onResult(url);
            } catch (ClassNotFoundException e) {
                // A missing class is only logged, and the link listener is not told.
                logger.log(Level.SEVERE, SystemDiagnostics.getStackTraceString(e));
            }
            // Returning true in both cases keeps the WebView from trying to load the activity link
            // itself.
            return true;
        }

        // The "http" prefix also matches https links, and the link listener is not notified for
        // these.
        if (url.startsWith("http")) {
            // Web links are opened outside the WebView
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            view.getContext().startActivity(i);
            return true;
        }

        // Returning false means that you are going to load this url in the WebView itself
        return false;
    }
}
