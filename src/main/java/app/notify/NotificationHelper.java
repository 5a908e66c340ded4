/*
 * Builds and posts the app's notifications through static methods: a snore-stop channel with its
 * own sound, a foreground-service notice, error reports that open a given activity with diagnostic
 * extras, plain messages, and notices that open a package. Each posting method first creates its
 * channel, since from Android 8 a notification on a missing channel is not shown. Snore-stop posts
 * are counted in a static counter that callers read and reset. The check for enabled channels
 * creates the snore-stop channel before it reads any state.
 */
package app.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.billing.BillingManager;
import app.billing2.LayoutIds;
import app.billing2.SingleResourceId;
import app.billing2.StringIds2;
import app.billing2.SystemDiagnostics;
import app.billing2.TimeUtils;
import app.billing2.ViewIds;
import app.billing2.ViewIds2;

import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class NotificationHelper {
    /**
     * Fixed id of the snore-stop channel, shared by create, get, delete and notify.
     */
    private static final String SNORE_STOP_ID = "SNORE_STOP_ID";

    private static final Logger logger = Logger.getLogger(NotificationHelper.class.getName());
    /**
     * Counts notifySnoreStop calls, including those dropped because notifications are off; only
     * resetNotifyCount sets it back to zero.
     */
    private static long notifyCount = 0;

    /**
     * Makes a quiet default-importance channel with no lights or vibration and private lockscreen
     * visibility. If the id already exists, Android keeps most of that channel's settings and
     * mainly updates its name.
     */
    private static void createChannel(Context context, String channelId, String channelName) {
        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.enableLights(false);
        notificationChannel.enableVibration(false);
        notificationChannel.setLightColor(Color.GREEN);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        notificationChannel.setImportance(NotificationManager.IMPORTANCE_DEFAULT);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(notificationChannel);
    }


    /**
     * Creates the channel only when it is absent, so repeated calls keep the user's changes to it;
     * a new sound needs recreateChannels.
     */
    public static void createSnoreStopChannel(Context context) {
        if (getSnoreStopChannel(context) == null) {
            CharSequence snoreStopChannelName = context.getString(StringIds2.snoreStopChannelName);
            String snoreStopChannelDescription = context.getString(StringIds2.snoreStopChannelDescription);
            NotificationChannel snoreStopChannel = new NotificationChannel(SNORE_STOP_ID, snoreStopChannelName, NotificationManager.IMPORTANCE_DEFAULT);
            snoreStopChannel.setDescription(snoreStopChannelDescription);
            // Zero delay followed by zero buzz, so the channel does not vibrate.
            long[] noVibration = {0L, 0L};
            snoreStopChannel.setVibrationPattern(noVibration);
            snoreStopChannel.setVibrationPattern(noVibration);
            // The sound is an android.resource URI built from the package name and the raw
            // resource id.
            Uri mediaSound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getApplicationContext().getPackageName() + "/" + SingleResourceId.snoreStopSound);
            snoreStopChannel.setSound(mediaSound, new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
            context.getSystemService(NotificationManager.class).createNotificationChannel(snoreStopChannel);
        }
    }

    public static void deleteSnoreStopChannel(Context context) {
        NotificationChannel channel = getSnoreStopChannel(context);
        if (channel != null) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.deleteNotificationChannel(channel.getId());
        }
    }

    /**
     * Posts the foreground notice for the service; tapping it opens that package's launcher
     * activity, and SINGLE_TOP reuses the activity already on top instead of stacking a new copy.
     */
    private static void startForegroundNotification(final Service service, String channelId, String channelName) {
        String snoreNowStateData = service.getString(StringIds2.foregroundNotificationText);

        createChannel(service, channelId, channelName);

        Notification notification = new Notification.Builder(service.getApplicationContext(), channelId)
                .setContentTitle(service.getString(StringIds2.foregroundNotificationTitle))
                .setContentText(snoreNowStateData)
                .setSmallIcon(ViewIds2.smallIcon)
                .setAutoCancel(true).build();

        // the channel id doubles as the package to launch
        Intent launcherIntent = service.getPackageManager().getLaunchIntentForPackage(channelId);
        launcherIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_IMMUTABLE is required for PendingIntents on apps targeting Android 12 and later.
        PendingIntent pendingIntent = PendingIntent.getActivity(service, 0, launcherIntent, PendingIntent.FLAG_IMMUTABLE);
        notification.contentIntent = pendingIntent;

        // LayoutIds.foregroundNotification serves as the notification id;
        // FOREGROUND_SERVICE_TYPE_MANIFEST uses the types declared for the service in the
        // manifest.
        service.startForeground(LayoutIds.foregroundNotification, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MANIFEST);
    }

    public static void startForeground(final Service service, String channelId, String channelName) {
        startForegroundNotification(service, channelId, channelName);
    }

    /**
     * Passing true removes the notice before the channel is deleted, and the next startForeground
     * creates the channel again.
     */
    private static void stopForegroundAndDeleteChannel(Service service, String channelId) {
        service.stopForeground(true);
        NotificationManager notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.deleteNotificationChannel(channelId);

    }


    public static void stopForeground(final Service service, String channelId) {
        stopForegroundAndDeleteChannel(service, channelId);
    }


    /**
     * Posts under the fixed id 1, so each new snore-stop alert replaces the previous one.
     */
    public static void notifySnoreStop(Context context, int smallIcon, String title, String body) {
        createSnoreStopChannel(context);

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);

        // The builder's sound is used before Android 8; from Android 8 the channel's sound is
        // played instead.
        Uri mediaSound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + SingleResourceId.snoreStopSound);
        Notification notification = new NotificationCompat.Builder(context, SNORE_STOP_ID)
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(smallIcon)
                .setWhen(System.currentTimeMillis() + 100L)
                .setSound(mediaSound)
                .setPriority(Notification.PRIORITY_HIGH).build();
        // If the launch intent can't be built, for example because getLaunchIntentForPackage
        // returns null, the alert is still posted but does nothing when tapped.
        try {
            final Context applicationContext = context.getApplicationContext();
            final Intent launcherIntent = context.getPackageManager().getLaunchIntentForPackage(applicationContext.getPackageName());
            launcherIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, launcherIntent, PendingIntent.FLAG_IMMUTABLE);
            notification.contentIntent = pendingIntent;
        } catch (Exception e) {
            logger.log(Level.WARNING, "Snore stop intent could not be created");
        }
        // Incremented before the enabled check, so a call that returns early below still counts.
        ++notifyCount;
        if (!notificationManagerCompat.areNotificationsEnabled()) {
            logger.log(Level.WARNING, "Notifications are not enabled");
            return;
        }
        notificationManagerCompat.notify(1, notification);
    }

    public static NotificationChannel getSnoreStopChannel(Context context) {
        return ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(SNORE_STOP_ID);
    }

    public static long getNotifyCount() {
        return notifyCount;
    }

    /**
     * Returns true only when notifications are on for the app, no group with channelGroupId is
     * blocked, and each listed channel exists with importance above NONE. A group id that isn't
     * found does not count as blocked, and with no channelIds only the first two checks apply.
     */
    public static boolean isChannelEnabled(Context context, String channelGroupId, String... channelIds) {
        // Makes sure that SNORE_STOP_ID, when listed, does not fail just because the channel was
        // never created.
        createSnoreStopChannel(context);

        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            return false;
        }
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<NotificationChannelGroup> notificationChannelGroups;

        notificationChannelGroups = notificationManager.getNotificationChannelGroups();
        for (NotificationChannelGroup group : notificationChannelGroups) {
            if (TextUtils.equals(group.getId(), channelGroupId)) {
                if (group.isBlocked()) {
                    return false;
                }
            }
        }
        for (String channelId : channelIds) {
            NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
            if (channel == null) {
                return false;
            }
            if (channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                return false;
            }
        }
        return true;
    }

    /**
     * Deleting and creating again is the only way to apply settings such as the sound, because
     * createSnoreStopChannel skips an existing channel.
     */
    public static void recreateChannels(Context context) {
        deleteSnoreStopChannel(context);
        createSnoreStopChannel(context);
    }


    public static void resetNotifyCount() {
        notifyCount = 0;
    }

    /**
     * Posts an error notice with a custom layout that shows the title, text and time. Tapping it
     * opens errorActivityClass, with the stack trace, message, system, version and, when
     * available, purchase details as extras.
     */
    public static void notifyError(Context context, Throwable e, String title, String text, Class errorActivityClass, String channelId, String channelName) {
        createChannel(context, channelId, channelName);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new NotificationCompat.Builder(context.getApplicationContext(), channelId)
                .setSmallIcon(ViewIds2.smallIcon).setAutoCancel(true).build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        notification.contentView = new RemoteViews(context.getPackageName(), LayoutIds.errorNotification);
        notification.contentView.setTextViewText(ViewIds.errorText, text);
        notification.contentView.setTextViewText(ViewIds.errorTitle, title);
        // The shown time is TimeUtils.formatMinutesSeconds of the current epoch milliseconds.
        String eventTimestamp = TimeUtils.formatMinutesSeconds(System.currentTimeMillis());
        notification.contentView.setTextViewText(ViewIds.errorTime, eventTimestamp);
        Intent intent = new Intent(context, errorActivityClass);
        intent.putExtra("Stacktrace", SystemDiagnostics.getStackTraceString(e));
        intent.putExtra("ExceptionMessage", e.getMessage());
        intent.putExtra("SystemInformation", SystemDiagnostics.getSystemInformation(context));
        intent.putExtra("VersionInformation", SystemDiagnostics.getVersionName(context));
        try {
            intent.putExtra("PurchaseInformation", BillingManager.getInstance(context).describePurchases());
        } catch (Exception e2) {
            // sent without purchase information
        }

        final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        notification.contentIntent = pendingIntent;
        // The id is the hash of the exception message, so errors with the same message replace
        // each other; a null message hashes to 0.
        notificationManager.notify(Objects.hashCode(e.getMessage()), notification);
    }

    public static void notifyMessage(Context context, String title, String plainText, int notificationId, String channelId, String channelName) {
        createChannel(context, channelId, channelName);

        Notification notification = new NotificationCompat.Builder(context.getApplicationContext(), channelId)
                .setSmallIcon(ViewIds2.smallIcon)
                .setContentTitle(title)
                .setContentText(plainText)
                .build();
        // The ongoing flag stops the user from swiping it away; cancelNotification with the same
        // notificationId removes it.
        notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_AUTO_CANCEL;

        String channel = Context.NOTIFICATION_SERVICE;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(channel);
        notificationManager.notify(notificationId, notification);
    }

    public static void cancelNotification(Context context, int notificationId) {
        NotificationManagerCompat.from(context).cancel(notificationId);
    }

    /**
     * Posts a notice that opens packageName's launcher activity and carries the large icon when
     * that drawable loads. It is posted only when notifications are enabled, and a later post with
     * the same notificationId replaces it.
     */
    public static void notifyWithLaunch(Context context, String packageName, String title, String text, int notificationId, String channelId, String channelName) {
        createChannel(context, channelId, channelName);

        Bitmap progressBitmap;
        Drawable drawable = context.getResources().getDrawable(ViewIds2.largeIcon, null);
        if (drawable != null) {
            // The large icon resource is read as a BitmapDrawable to get its bitmap.
            progressBitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            progressBitmap = null;
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext(), channelId)
                .setSmallIcon(ViewIds2.smallIcon)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true);
        if (progressBitmap != null) {
            builder.setLargeIcon(progressBitmap);
        }

        final Intent launcherIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        launcherIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, launcherIntent, PendingIntent.FLAG_IMMUTABLE);
        Notification notification = builder.build();
        notification.contentIntent = pendingIntent;
        final NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        if (notificationManager.areNotificationsEnabled()) {
            notificationManager.notify(notificationId, notification);
        }
    }
}
