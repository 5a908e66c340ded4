/*
 * Registers an existing PNG file with the platform media store, then asks the media scanner to
 * scan it. The single method fills four image columns, inserts them through the content resolver
 * and returns the new row's URI.
 */
package app.billing2;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

public abstract class MediaInserter {
    public static Uri insertImage(Context context, String filename, String imageTitle) {
        ContentValues image = new ContentValues(4);

        long curTime = System.currentTimeMillis();
        // DATE_ADDED is stored in seconds since the epoch, so the millisecond clock is divided by
        // 1000 and narrowed to int.
        int curTimeInt = (int) (curTime / 1000);

        image.put(MediaStore.Images.Media.TITLE, imageTitle);
        image.put(MediaStore.Images.ImageColumns.DATE_ADDED, curTimeInt);
        image.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
        image.put(MediaStore.Images.ImageColumns.DATA, filename);

        ContentResolver cr = context.getContentResolver();
        // The URI returned by the insert is both broadcast to the scanner and returned to the
        // caller.
        Uri url = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, url));

        return url;
    }
}
