/*
 * Drives the app's web-based dialogs under Robolectric. A layout inflater factory captures the
 * WebView the dialog inflates, and the test finishes each page load by calling the shadow's
 * WebViewClient itself, after which the dialog is expected to be showing. One test loads an asset
 * page and clicks the positive button. The other loads the about page through a fake http handler.
 */
package app.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

import app.billing2.ViewIds;
import app.sleep.xml.StatisticsDatabase;
import de.pelnevan.snorecontrol.R;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    static {
        // The about page's fixed address is never reached: every http URL of this test JVM serves a local page.
        try {
            // setURLStreamHandlerFactory may be called only once per JVM and throws an Error after
            // that. Returning null for every protocol except http leaves those protocols to their
            // default handlers.
            URL.setURLStreamHandlerFactory(protocol -> !"http".equals(protocol) ? null : new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) {
                    return new URLConnection(url) {
                        @Override
                        public void connect() {
                        }

                        @Override
                        public InputStream getInputStream() {
                            return new ByteArrayInputStream("<p>About Snore Control</p>".getBytes());
                        }
                    };
                }
            });
        } catch (Error alreadySet) {
            // set by an earlier sandbox
        }
    }

    /**
     * Assigned by the factory in host() when the dialog inflates its WebView; it stays null until
     * then.
     */
    private WebView webView;

    @After
    public void closeDatabase() {
        StatisticsDatabase.getInstance().close();
    }

    /** An activity whose inflated web view the test can reach. */
    private Activity host() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Returning null for every other tag lets the inflater build that view in the normal way.
        activity.getLayoutInflater().setFactory((name, context, attrs) -> name.equals("WebView") ? webView = new WebView(context, attrs) : null);
        return activity;
    }

    private Dialog dialogAfterPageLoad() {
        // Robolectric's WebView loads no real page, so the helper fires onPageFinished itself to
        // bring the dialog to its shown state.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "file:///android_asset/");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void webDialogShowsItsAssetPageOnceLoadedAndItsButtonCloses() {
        // A one-element array lets the lambda count calls, because captured locals must be
        // effectively final.
        int[] runs = new int[1];
        WebContentDialog web = new WebContentDialog(host());
        web.setAssetName("eula.html");
        web.setPositiveText("OK");
        web.setPositiveCallback(() -> runs[0]++);
        web.loadContent();
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("Snore Control"));

        Dialog dialog = dialogAfterPageLoad();
        dialog.findViewById(ViewIds.positiveButton).performClick();
        assertEquals(1, runs[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aboutDialogShowsTheDownloadedPage() {
        // Runs the AsyncTask work inline on the calling thread; idling the main looper afterwards
        // delivers the task's result to the dialog.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AboutDialog.showAboutDialog(host(), "About", R.string.app_name);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("About Snore Control"));
        dialogAfterPageLoad();
    }
}
