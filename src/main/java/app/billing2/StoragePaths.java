/*
 * Picks and searches app storage directories across three places: the internal files dir, the
 * primary external files dir, and a non-emulated external dir treated as the SD card. Path getters
 * turn missing directories into empty strings, and free-space helpers turn any StatFs failure into
 * 0. getBestStorageFile compares those free-space figures to choose a directory, and getStorageDir
 * applies the stored storageLocationType preference. The find methods look a file up by name in
 * each place in a fixed order. Everything is static and reads platform state on each call.
 */
package app.billing2;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import androidx.core.content.ContextCompat;

import app.prefs.PreferenceStore;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class StoragePaths 
{
  private static final Logger LOG = Logger.getLogger(StoragePaths.class.getName());

  private static final DecimalFormat wholeFormat = new DecimalFormat("0");
  private static final DecimalFormat decimalFormat = new DecimalFormat("0.0");

  /**
   * Prefers the larger of external and SD space, but internal beats external only with more than
   * 50 MB extra. Example: internal 900, external 820 and SD 0 gives internal, since 900 > 870;
   * internal 850 gives external.
   */
  public static File getBestStorageFile(Context context, String path) {
    String pathInternal = getInternalFilesPath(context);
    String pathExternal = getExternalFilesPath(context);
    String pathSd = getSdCardPath(context);
    File dirInternal = new File(pathInternal);
    File dirExternal = new File(pathExternal);
    File dirSdCard = new File(pathSd);

    float mbInternal = getFreeSpaceMb(dirInternal);
    float mbExternal = getFreeSpaceMb(dirExternal);
    float mbSdCard = getFreeSpaceMb(dirSdCard);
    if (mbExternal > mbSdCard) {
      if ((mbInternal > mbExternal + 50.0)) {
        return dirInternal;
      }
      return dirExternal;
    } 

    // Reached when SD space is at least external space, including both being 0; internal then wins
    // on any surplus over SD.
    if (mbInternal > mbSdCard) {
      return dirInternal;
    }

    // When SD space ties or beats internal, the SD dir is used only if
    // FileUtils.isExternalStorageWritable returns true; otherwise the primary external dir is
    // used.
    if (FileUtils.isExternalStorageWritable()) {
      return dirSdCard;
    } else {
      LOG.log(Level.WARNING, "SD-Card is read only! Fall back to public storage path");
      return dirExternal;
    }
  }

  private static long availableBytes(final StatFs fs) {
    // Block size times available blocks, both long. For example, 4096 * 262144 = 1073741824 bytes.
    return fs.getBlockSizeLong() * fs.getAvailableBlocksLong();
  }

  public static File getStorageDir(Context context) {
    PreferenceStore prefs = PreferenceStore.getInstance();
    // Defaults to 1, the internal files path, when unset. Values outside 0 to 3 leave path as an
    // empty string.
    int storageType = prefs.getInt("storageLocationType", 1);

    String path = "";
    if (storageType == 0) {
      path = getBestStorageFile(context, "").getAbsolutePath();
    } else if (storageType == 1) {
      path = getInternalFilesPath(context);
    } else if (storageType == 2) {
      path = getExternalFilesPath(context);
    } else if (storageType == 3) {
      // Type 3 takes the first secondary external dir, falling back to the primary external files
      // path when there is none.
      String paths[] = getExternalStorageDirs(context);
      if (paths.length > 0) {
        path = paths[0];
      } else {
        path = getExternalFilesPath(context);
      }
    }

    return new File(path);
  }

  public static File findExistingFile(Context context, String desiredPath) {
     if (desiredPath == null) return null;
     try {
      // Only the file name of desiredPath is used and its directory is ignored. Locations are
      // tried internal, then external, then SD, and the first existing match wins.
      File desiredLocalFile = new File(desiredPath);
      String parent = desiredLocalFile.getParent();
      String desiredFileName = desiredLocalFile.getName();
      String pathInternal = getInternalFilesPath(context);
      String pathExternal = getExternalFilesPath(context);
      String pathSd = getSdCardPath(context);
      File fileOnInternal = new File(pathInternal, desiredFileName);
      if (fileOnInternal.exists()) return fileOnInternal;
      File fileOnExternal = new File(pathExternal, desiredFileName);
      if (fileOnExternal.exists()) return fileOnExternal;
      File fileInSdCard = new File(pathSd, desiredFileName);
      if (fileInSdCard.exists()) return fileInSdCard;
    } catch (Throwable t) {
      // Any Throwable is logged at SEVERE and treated as not found.
      LOG.log(Level.SEVERE, t.toString());
    }
    return null; // not found on any storage drive
  }

  /**
   * Same name-only lookup, but middlePath is checked first, then pathInternal, then pathExternal.
   * All three come from the caller rather than from the context.
   */
  public static File findExistingFileIn(Context context, String desiredPath, String middlePath, String pathInternal, String pathExternal) {
    if (desiredPath == null) return null;
    try {
      File desiredLocalFile = new File(desiredPath);
      String desiredFileName = desiredLocalFile.getName();
      File fileInSdCard = new File(middlePath, desiredFileName);
      if (fileInSdCard.exists()) return fileInSdCard;
      File fileOnInternal = new File(pathInternal, desiredFileName);
      if (fileOnInternal.exists()) return fileOnInternal;
      File fileOnExternal = new File(pathExternal, desiredFileName);
      if (fileOnExternal.exists()) return fileOnExternal;
    } catch (Throwable t) {
      LOG.log(Level.SEVERE, t.toString());
    }
    return null; // not found on any storage drive
  }

  public static String[] getExternalStorageDirs(Context context) 
  {
    List<String> paths = new ArrayList<>();
    String path;
    // Lists every app-specific external dir and drops the primary one, so the result holds only
    // secondary volumes.
    File[] mediaDirs = ContextCompat.getExternalFilesDirs(context, "");
    for (File mediaDir : mediaDirs) {
      if (mediaDir != null && !mediaDir.equals(context.getExternalFilesDir(""))) {
          // Paths without /Android/data are logged and left out.
          if (mediaDir.getAbsolutePath().lastIndexOf("/Android/data") < 0) {
            LOG.log(Level.SEVERE, "Unexpected external file dir: " + mediaDir.getAbsolutePath());
          } else {
            path = mediaDir.getAbsolutePath();
            // Canonicalizing resolves symbolic links so later string comparisons line up. On
            // IOException the absolute path is kept.
            try {
              path = new File(path).getCanonicalPath();
            } catch (IOException e) { }
            paths.add(path);
        }
      }
    }
    return paths.toArray(new String[paths.size()]);
  }
  
  // Trying to find same mediaPath in internal, external or on an external drive
  public static String findExistingPath(Context context, String desiredFile) {
    File file = findExistingFile(context, desiredFile);
    return file == null ? "" : file.getAbsolutePath();
  }
  
  public static String findExistingPathIn(Context context, String desiredFile, String path2, String path3, String path4) {
    File file = findExistingFileIn(context, desiredFile, path2, path3, path4);
    return file == null ? "" : file.getAbsolutePath();
  }

  public static File getInternalFilesDir(Context context) {
    return context.getFilesDir();
  }

  public static String getInternalFilesPath(Context context) {
    File dir = context.getFilesDir();
    return dir != null ? dir.getAbsolutePath() : "";
  }

  public static File getExternalFilesDir(Context context) {
    return context.getExternalFilesDir(null);
  }

  public static String getExternalFilesPath(Context context) {
    File dir = context.getExternalFilesDir(null);
    return dir != null ? dir.getAbsolutePath() : "";
  }

  public static File getSdCardDir(Context context) {
    File result = null;
    File[] mediaDirs = ContextCompat.getExternalFilesDirs(context, null);
    for (File mediaDir : mediaDirs) {
      // Keeps the last qualifying dir, so with several non-emulated volumes the later one wins. A
      // dir that does not exist counts as not emulated, and the result is null when nothing
      // qualifies.
      if (mediaDir != null && !isEmulated(mediaDir)) {
        result = mediaDir;
      }
    }
    return result;
  }

  public static String getSdCardPath(Context context) {
    File dir = getSdCardDir(context);
    return dir != null ? dir.getAbsolutePath() : "";
  }

  public static float getFreeSpaceGb(File f) {
    try {
      // Null files, empty paths and any failure from StatFs all give 0.
      if (f != null && f.getPath().length() > 0) {
        float maxMb = (float) availableBytes(new StatFs(f.getPath()));
        // Divides bytes by 1024 three times, so 1073741824 bytes gives 1.0.
        return (maxMb / 1024 / 1024 / 1024);
      }
    } catch (Throwable t) {
    }
    return 0;
  }
  
  public static String formatGb(File file) {
    float availableMb = getFreeSpaceGb(file);
    // One decimal place; for example, 2.46 formats as "2.5 GB".
    return decimalFormat.format(availableMb) + " GB";
  }

  public static boolean isInternalFile(Context context, File file) {
    if (file == null) return false;
    String parent = file.getParent();
    // Compares only the direct parent with the files dir path, so files in subfolders do not
    // count.
    return parent.equals(context.getFilesDir().getPath());
  }

  public static boolean isExternalFile(Context context, File file) {
    if (file == null) return false;
    String parent = file.getParent();
    return parent.equals(getExternalFilesPath(context));
  }
  
  public static boolean isInExternalDirs(Context context, File file) {
    if (file == null) return false;
    String paths[] = getExternalStorageDirs(context);
    String parent = file.getParent();
    for (String externDir : paths) {
      // Exact match against canonical paths, so the file must sit directly in one of the secondary
      // dirs.
      if (externDir.equals(parent)) {
        return true;
      }
    }
    return false;
  }
 
  public static boolean isEmulated(File file) {
    if (file == null) return true;
    // Null counts as emulated, but a file that does not exist counts as not emulated, because the
    // platform check only runs for existing files.
    return file.exists() ? Environment.isExternalStorageEmulated(file) : false;
  }

  public static boolean isExternalSameAsSd(Context context) {
    return getExternalFilesPath(context).equals(getSdCardPath(context));
  }

  public static float getFreeSpaceMb(File f) {
    try {
      if (f != null && f.getPath().length() > 0) {
        float maxMb = (float) availableBytes(new StatFs(f.getPath()));
        // Divides by 1024 twice; 4096-byte blocks times 262144 available blocks give 1024 MB.
        return (maxMb / 1024 / 1024);
      }
    } catch (Throwable t) {
    }
    return 0;
  }
  
  public static float getSdFreeSpaceMb(Context context) {
    try {
      String path = getSdCardPath(context);
      File file = new File(path);
      // An emulated dir gives 0. When no SD dir exists, the empty path also ends at 0 through
      // getFreeSpaceMb's path check.
      if (isEmulated(file)) {
        return 0;
      }
      return getFreeSpaceMb(file);
    } catch (Throwable t) {
      return 0;
    }
  }

  public static String formatFreeSpaceMb(Context context) {
    try {
      float availableMb = getSdFreeSpaceMb(context);
      // Whole megabytes, so 1023.6 becomes "1024 MB"; any error gives "?? MB".
      return wholeFormat.format(availableMb) + " MB";
    } catch (Throwable t) {
      return "?? MB";
    }
  }

}
