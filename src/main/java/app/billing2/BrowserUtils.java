/*
 * Builds intents for mail, sharing and viewing addresses, and starts them all through start. start
 * adds the new-task flag outside an activity and ignores a missing target app. sendEmail wraps a
 * single mail intent in a chooser. sendFiles, and the share and screenshot helpers that save an
 * image first, turn that same mail intent into a multi-send carrying file URIs. Several public
 * methods only forward to others, so changes in behaviour belong in the method they forward to.
 */
package app.billing2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

/**
 * Hands texts, files and addresses to other apps: e-mail, share, browser. Files are shared as
 * content URIs through the app's FileProvider, so they must lie in its cache or files directory.
 */
public abstract class BrowserUtils {

    public static boolean isSupported(Context context) {
        // resolveActivity returns null when no installed app accepts a plain-text send.
        return new Intent(Intent.ACTION_SEND).setType("text/plain").resolveActivity(context.getPackageManager()) != null;
    }

    public static Intent createEmailIntent(Context context, String to, String subject, String body, String cc) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // message/rfc822 narrows the chooser to mail apps.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        // With cc null the extra is left out, instead of holding a null address.
        if (cc != null) {
            intent.putExtra(Intent.EXTRA_CC, new String[]{cc});
        }
        return intent;
    }

    public static void sendEmail(Context context, String to, String subject, String body) {
        start(context, Intent.createChooser(createEmailIntent(context, to, subject, body, null), subject));
    }

    public static void sendEmail(Context context, String to, String subject, String body, File[] files, String chooserTitle) {
        sendFiles(context, to, subject, body, files, chooserTitle);
    }

    public static void sendEmailWithAttachments(Context context, String to, String subject, String body, File[] files, String chooserTitle) {
        sendFiles(context, to, subject, body, files, chooserTitle);
    }

    /**
     * One mail or share with every file attached; missing files are left out.
     */
    public static void sendFiles(Context context, String to, String subject, String body, File[] files, String chooserTitle) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (File file : files) {
            if (file != null && file.exists()) {
                // The authority is the package name plus .fileprovider and must match the app's
                // declared provider; FileProvider throws for a file outside its configured paths.
                uris.add(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file));
            }
        }
        // Starts from the mail intent so recipient, subject and text carry over, then switches
        // action and type. With every file missing the list is empty, and a plain mail is offered.
        Intent intent = createEmailIntent(context, to, subject, body, null);
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("*/*");
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        // Lets the receiving app read the content URIs without holding a permission of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        start(context, Intent.createChooser(intent, chooserTitle));
    }

    public static void sendFeedback(Context context, String to, String subject) {
        sendEmail(context, to, subject, "");
    }

    public static void sendReport(Context context, String to, String subject, String body) {
        sendEmail(context, to, subject, body);
    }

    /**
     * Recommends the app: its name as text and the given drawable as picture.
     */
    public static void share(Context context, int drawableId, String appName) {
        File image = SystemDiagnostics.saveBitmapToCache(context,
                BitmapFactory.decodeResource(context.getResources(), drawableId), "share.jpg");
        // Empty recipient; the app name serves as subject, text and chooser title.
        sendFiles(context, "", appName, appName, new File[]{image}, appName);
    }

    public static void shareScreenshot(Activity activity, View root, String title, String text) {
        String path = SystemDiagnostics.saveViewScreenshot(activity, root, "screenshot.png");
        // Nothing is shared when the screenshot could not be saved.
        if (path != null) {
            sendFiles(activity, "", title, text, new File[]{new File(path)}, title);
        }
    }

    public static void sendScreenshot(Activity activity, View root, String title, String text) {
        shareScreenshot(activity, root, title, text);
    }

    public static void openUrl(Context context, String url) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static void openInBrowser(Context context, String url) {
        openUrl(context, url);
    }

    private static void start(Context context, Intent intent) {
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // A missing handler is swallowed, so the caller gets no sign that nothing opened.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no app for it on this device
        }
    }
}
