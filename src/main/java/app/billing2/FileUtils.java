/*
 * Static helpers for file work in an Android app: reading assets, copying and moving files,
 * extracting zips into a directory, measuring free and used space in megabytes, building
 * timestamped file names and listing files by extension. Most copy helpers loop over a 1024-byte
 * buffer until read returns a non-positive count, and close their streams in finally blocks. Size
 * helpers share the conversion bytes / (1024 * 1024) and the two DecimalFormat fields for display.
 * restoreLatestDatabase relies on getAppFilesDirPath and copyFileChannel, and unzipFile delegates
 * to unzipToDirectory, which names every output through buildSafePath.
 */
package app.billing2;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import dalvik.system.ZipPathValidator;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public abstract class FileUtils {
	private static final Logger logger = Logger.getLogger(FileUtils.class.getName());

    /**
     * Rounds to a whole number for MB display, while oneDecimalFormat keeps one decimal, so 12.34
     * shows as "12" or "12.3".
     */
    private static final DecimalFormat integerFormat = new DecimalFormat("0");
    private static final DecimalFormat oneDecimalFormat = new DecimalFormat("0.0");

    /**
     * Opens the asset by its path relative to the assets root and decodes it. The result is null
     * when the asset cannot be opened or decoded, and the stream is closed in finally either way.
     */
    public static Drawable loadDrawableFromAssets(Context context, String imageName)
    {
        Drawable drawable = null;
        InputStream imageInputStream = null;
        try
        {
            imageInputStream = context.getAssets().open(imageName);
            // load image as Drawable
            drawable = Drawable.createFromStream(imageInputStream, null);
        }
        catch(IOException ex)
        {
            logger.log(Level.SEVERE, SystemDiagnostics.getStackTraceString(ex));
        }
        finally
        {
            if(imageInputStream != null)
            {
                try
                {
                    imageInputStream.close();
                }
                catch(IOException ex)
                {
                    logger.log(Level.SEVERE, SystemDiagnostics.getStackTraceString(ex));
                }
            }
        }
        return drawable;
    }

    /**
     * Reads a whole asset into a String using the platform default charset, and returns null if
     * the asset cannot be opened.
     */
    public static String readAssetText(Context context, String filename)
    {
		String result = null;
        InputStream is = null;
        try
        {
            is = context.getAssets().open(filename);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            result = new String(buffer);
        }
        catch(IOException ex)
        {
            logger.log(Level.SEVERE, SystemDiagnostics.getStackTraceString(ex));
        }
        finally
        {
            if(is != null)
            {
                try
                {
                	is.close();
                }
                catch(IOException ex)
                {
                    logger.log(Level.SEVERE, SystemDiagnostics.getStackTraceString(ex));
                }
            }
        }
        return result;

	}

	/**
	 * Copies sourceFile into the app's private files directory under its original name. During the
	 * copy the source is staged as "snore.mp4" in its own directory, and afterwards it is renamed
	 * back. A failed rename or delete throws RuntimeException, and stream errors throw
	 * IOException.
	 */
	public static void copyFileToPrivateStorage(Context context, File sourceFile) throws IOException {

		File tempSnoreFile = new File(context.getFilesDir().getAbsoluteFile() + File.separator + "snore.mp4");
		// A leftover snore.mp4 in the files directory is removed first, so that a source living
		// there can be renamed to that name without colliding.
		if(tempSnoreFile.exists() && !tempSnoreFile.delete()) {
			throw new RuntimeException("Could not delete temp file!");
		}

		// Captured before the rename, because afterwards the name is snore.mp4, and both the
		// private copy and the rename back need the original name.
		final String filename = sourceFile.getName();

		if (!sourceFile.renameTo(new File(sourceFile.getParent() + File.separator + "snore.mp4"))) {
			throw new RuntimeException("File could not be renamed");
		}

		// renameTo does not change the File object, which still points at the old path, so it is
		// re-pointed at the staged file.
		sourceFile = new File(sourceFile.getParent() + File.separator + "snore.mp4");

		FileInputStream in = new FileInputStream(sourceFile);
		// openFileOutput writes to filesDir/filename and replaces any existing file of that name.
		FileOutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
		try {

			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		} finally {
			in.close();
			if(out != null) {
				out.close();
			}
		}

		// If the source was already in the files directory, the copy now sits at its original
		// name, so the staged file is not renamed back and the delete below removes it. Example:
		// filesDir/a.mp4 is renamed to filesDir/snore.mp4, copied to filesDir/a.mp4, and then
		// snore.mp4 is deleted.
		if (!sourceFile.getAbsoluteFile().equals(tempSnoreFile.getAbsoluteFile())
				&& !sourceFile.renameTo(new File(sourceFile.getParent() + File.separator + filename))) {
			throw new RuntimeException("File could not be renamed");
		}

		if(tempSnoreFile.exists() && !tempSnoreFile.delete()) {
			throw new RuntimeException("Could not delete temp file!");
		}

	}

	/**
	 * Returns free space on the volume holding dir, in MB. A null dir, or a path StatFs rejects,
	 * gives 0. Example: 5,242,880 available bytes gives 5.0.
	 */
	public static float getAvailableSpaceMb(final File dir) {
        if (dir == null) {
            return 0f;
        }
        long bytesAvailable = 0;
        try {
            StatFs stat = new StatFs(dir.getPath());
            bytesAvailable = getAvailableBytes(stat);
        } catch (IllegalArgumentException e) {
            logger.log(Level.WARNING, e.toString());
            return 0;
        }
        return bytesAvailable / (1024f * 1024f);
    }

	public static String formatAvailableSpace(File path) {
		try {
			final float availableSpaceMb = getAvailableSpaceMb(path);
			// The "0" pattern rounds to whole megabytes, so 1023.7 shows as "1024 MB".
			return integerFormat.format(availableSpaceMb) + " MB";
		} catch (Exception e) {
			return "?? MB";
		}
	}

	/**
	 * getTotalSpace reports the size of the partition holding dir. Example: 2,147,483,648 bytes
	 * gives 2048.0.
	 */
	public static float getTotalSpaceMb(final File dir) {
        if (dir == null) {
            return 0f;
        }
        long bytesTotal = 0;
        try {
            bytesTotal = dir.getTotalSpace();
        } catch (IllegalArgumentException e) {
            logger.log(Level.WARNING, e.toString());
            return 0;
        }

        return bytesTotal / (1024f * 1024f);
    }

    /**
     * Byte counts are summed first and divided once, and missing files count as 0 through
     * getFileSize.
     */
    public static float getTotalSizeMb(final File[] files) {
        long totalSize = 0;
        for (File file : files) {
            totalSize += getFileSize(file);
        }
        return totalSize / (1024f * 1024f);
    }

    /**
     * Copies source to destination, then deletes source, reporting to the listener after each
     * 1024-byte chunk. Both progress and max are whole megabytes truncated by integer division, so
     * a 1.5 MB file reports max 1, and progress stays 0 until the first full MB has been copied.
     */
    public static void moveFileWithProgress(final File source, final File destination, final ProgressListener progress) throws IOException {
		FileInputStream in = new FileInputStream(source);
    	FileOutputStream out = new FileOutputStream(destination);
		long totalMb = source.length() / (1024 * 1024);
    	try {
    		byte[] buf = new byte[1024];
    		int len;
			int totalRead = 0;
    		while ((len = in.read(buf)) > 0) {
				totalRead += len;
    			out.write(buf, 0, len);
    			int progressMb = totalRead / (1024 * 1024);
				if (progress != null) {
					progress.onProgress(progressMb, (int) totalMb);
				}
    		}
    		// The source is deleted only after the whole copy has been written. If deletion fails,
    		// an IOException is thrown, but destination still holds the complete copy.
    		if (!source.delete()) {
				String errorMsg = "Could not delete file " + source.getAbsolutePath();
				throw new IOException(errorMsg);
			}
    	} finally {
    		in.close();
    		out.close();
    	}
    }

	/**
	 * Picks the newest ".db" file in the app files directory by last-modified time and copies it
	 * over the database file for databaseName. An IOException from the copy is rethrown wrapped in
	 * RuntimeException.
	 */
	public static void restoreLatestDatabase(Context context, String databaseName) {
		try
		{
			final String path = FileUtils.getAppFilesDirPath(context);
			File[] databases = new File(path).listFiles(new FileFilter() {
				@Override
				public boolean accept(File pathname) {
                    return pathname.getAbsolutePath().endsWith(".db");
                }
			});

			File latestFile = null;
			long latestModified = 0L;
			for (File file : databases) {
				final long lastModified = file.lastModified();
				// The comparison is strict, so among files with equal times the first one listed
				// wins, and a time of 0 never qualifies. If no file qualifies, nothing is copied.
				if (latestModified < lastModified) {
					latestFile = file;
					latestModified = lastModified;
				}
			}

			if (latestFile != null) {
				File newDb = context.getDatabasePath(databaseName);
				FileUtils.copyFileChannel(latestFile, newDb);
			}
		}
		catch (IOException ex)
		{
            throw new RuntimeException(ex);
		}
	}

    /**
     * Replaces backslash, slash, colon, question mark, pipe and angle brackets with underscores,
     * so each entry name becomes a single name directly under directoryName. Example: entry
     * "a/b:c.txt" under "out" gives "out" + separator + "a_b_c.txt".
     */
    public static String buildSafePath(final String directoryName, final String zipEntry) {
        String sanitizedZipEntry = zipEntry.replaceAll("[\\\\/:?|<>]", "_");
        return directoryName + File.separator + sanitizedZipEntry;
    }

	/**
	 * Only the name of zipFile is used, so the archive must sit inside targetDirectory, where it
	 * is opened and extracted.
	 */
	public static List unzipFile(File targetDirectory, File zipFile) throws IOException {
        String directoryPath = targetDirectory.getPath();
        String zipFileName = zipFile.getName();
        return unzipToDirectory(directoryPath, zipFileName);
    }

    // Extracts the zip file named zipFileName inside directoryPath into that same directory
    public static List unzipToDirectory(String directoryPath, String zipFileName) throws IOException {
        // Returns the output paths of regular-file entries in archive order, while directory
        // entries are created but not listed. Because buildSafePath flattens names, nested files
        // land directly in directoryPath, and a "dir/" entry becomes a directory named "dir_".
        List unzippedFiles = new ArrayList();
        String zipFilePath = directoryPath + "/" + zipFileName;
   		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ZipPathValidator.clearCallback();
        }
        ZipInputStream zis = null;
        try {
			FileInputStream inputStream = new FileInputStream(zipFilePath);
            zis = new ZipInputStream(new BufferedInputStream(inputStream));
            ZipEntry ze;
            int count;
            byte[] buffer = new byte[1024];
            while ((ze = zis.getNextEntry()) != null) {
                String zipEntryName = ze.getName();
                if (ze.isDirectory()) {
                    String path = buildSafePath(directoryPath, zipEntryName);
                    new File(path).mkdirs();
                } else {
                    String zipEntry = buildSafePath(directoryPath, zipEntryName);

                    unzippedFiles.add(zipEntry);
                    // An existing file with the sanitized name is overwritten. If two entries
                    // sanitize to the same name, the later content remains while both paths appear
                    // in the list.
                    FileOutputStream fout = new FileOutputStream(zipEntry);
                    // read returns -1 at the end of the current entry rather than the archive, so
                    // this loop copies exactly one entry.
                    while ((count = zis.read(buffer)) != -1) {
                        fout.write(buffer, 0, count);
                    }
                    fout.close();
                    zis.closeEntry();
                }
            }
        } finally {
		    if (zis != null) {
	        	zis.close();
		    }
		}
		return unzippedFiles;
    }

    /**
     * Writes the text to cacheDir/fileName using the platform default charset, replacing any
     * earlier content, and returns that File.
     */
    public static File writeTextToCacheFile(Context context, String fileName, String text) throws IOException {
        File file = new File(context.getCacheDir(), fileName);
        
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(text.getBytes());
        } finally {
            fos.close();
        }
        return file;
    }

    /**
     * Adds "/" unless the path already ends with one, so "a/b" becomes "a/b/" and "a/b/" is
     * unchanged. An empty path stays empty because -1 is not less than -1.
     */
    public static String appendTrailingSlash(final String path) {
        final int pathLength = path.length();
	    return path.lastIndexOf("/") < pathLength - 1 ? path.concat("/") : path;
	}

	/**
	 * Only the "img" asset folder is listed, and filename must equal an entry name exactly, with
	 * no folder prefix. An unreadable listing counts as not existing.
	 */
	public static boolean assetImageExists(final Context context, final String filename) {
        final AssetManager assetManager = context.getAssets();
        try	{
            return Arrays.asList(assetManager.list("img")).contains(filename);
		}
        catch (IOException e) {
		    return false;
		}
    }
    
    /**
     * Copies src over dst through file channels in one transferFrom call. When src does not exist,
     * nothing is opened and dst is left untouched, without an error.
     */
    public static void copyFileChannel(File src, File dst) throws IOException {
		FileChannel inChannel = null;
		FileChannel outChannel = null;
		
    	try {
            if (src.exists()){	
               inChannel = new FileInputStream(src).getChannel();
               outChannel = new FileOutputStream(dst).getChannel();
               outChannel.transferFrom(inChannel, 0, inChannel.size());
            }
        } finally {
        	if (inChannel != null) {
        		inChannel.close();
        	}
        	if (outChannel != null) {
        		outChannel.close();
        	}
        }    
       
    }
    
    /**
     * Closes the caller's input stream as well as the output, so in must not be reused afterwards.
     */
    public static void copyStreamToFile(InputStream in, File dst) throws IOException {
		FileOutputStream out = new FileOutputStream(dst);
    	try {
    		byte[] buf = new byte[1024];
    		int len;
    		while ((len = in.read(buf)) > 0) {
    			out.write(buf, 0, len);
    		}
    	} finally {
    		if (in != null) {
    			in.close();
    		}
    		out.close();
    	}
    }
    
	/**
	 * Formats the time in the default time zone as yyyyMMdd_HHmmss.extension, using month + 1
	 * because Calendar months start at 0. replace strips the trailing space in the pattern and any
	 * space inside extension.
	 */
	public static String buildTimestampName(final long timestamp, final String extension) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);
		return (String.format("%04d%02d%02d_%02d%02d%02d ", year, month + 1, day, hour, minute, second) + "." + extension).replace(" ", "");
	}

	/**
	 * Uses the same naming as buildTimestampName, but for the current time.
	 */
	public static String buildCurrentTimestampName(final String extension) {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int day = cal.get(Calendar.DAY_OF_MONTH);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);
		return (String.format("%04d%02d%02d_%02d%02d%02d ", year, month + 1, day, hour, minute, second) + "." + extension).replace(" ", "");
	}
    
    /**
     * deleteRecursively also removes the cache directory itself, not only its contents.
     */
    public static void clearCacheDir(Context context) {
        File cacheDir = context.getCacheDir();
        deleteRecursively(cacheDir);
    }
    
    /**
     * Children are deleted before their parent because File.delete fails on a non-empty directory.
     * Failed deletes are ignored.
     */
    public static void deleteRecursively(File dir) {
        if (dir.isDirectory()) {
            for (File child : dir.listFiles()) {
                deleteRecursively(child);
            }
        }
        dir.delete();
    }
    
    /**
     * Any path the StatFs constructor accepts counts as valid, while one it cannot stat throws
     * IllegalArgumentException and gives false.
     */
    public static boolean isValidPath(String path) {
		try {
			File file = new File(path);
            new StatFs(file.getPath());
		} catch (IllegalArgumentException e) {
			return false;
		}
		return true;
	}

	/**
	 * A null, empty or whitespace-only path returns false without touching the file system.
	 */
	public static boolean isExistingFile(String path) {
		return isNotBlank(path) ? new File(path).exists() : false;
	}

	public static long getFileSize(File file) {
		return file.exists() ? file.length() : 0;
	}

	/**
	 * Gives the database file's size in MB with fractions kept, or 0 when it does not exist.
	 */
	public static double getDatabaseSizeMb(Context context, String databaseName) {
		final String databasePath = context.getDatabasePath(databaseName).getAbsolutePath();
		return getFileSizeMbByPath(databasePath);
	}

	public static String formatDatabaseSize(Context context, String databaseName) {
		return oneDecimalFormat.format(getDatabaseSizeMb(context, databaseName)) + " MB";
	}

	/**
	 * A null path or missing file gives 0. Example: 1,572,864 bytes gives 1.5.
	 */
	public static double getFileSizeMbByPath(String path) {
		double databaseSizeMb = 0;
		if (path != null) {
			File audioFile = new File(path);
			final double bytes = audioFile.exists() ? audioFile.length() : 0d;
			databaseSizeMb = bytes / (1024d * 1024d);
		}
		return databaseSizeMb;
	}

	/**
	 * Null entries are skipped, and sizes are summed in MB before one rounding, so three 0.4 MB
	 * files show "1 MB".
	 */
	public static String formatTotalSize(String[] filePaths) {
		double audioSize = 0.0d;
		for (String path : filePaths) {
			if (path != null) {
				audioSize += getFileSizeMbByPath(path);
			}
		}
		return integerFormat.format(audioSize) + " MB";
	}

	/**
	 * Returns the absolute files-directory path with a trailing separator, creating the directory
	 * when missing. Throws RuntimeException if the directory neither exists nor can be created.
	 */
	public static String getAppFilesDirPath(Context context) {
		final String path = context.getApplicationContext().getFilesDir().getAbsolutePath() + File.separator;
		File dirFile = new File(path);
		boolean success = dirFile.exists() || dirFile.mkdirs();
		if (!success) {
			throw new RuntimeException("Can not create app data directories! " + path);
		}
		return path;
	}

	public static String getAppDataPath(Context context) {
		return getAppFilesDirPath(context);
	}

	/**
	 * Matches .3gp, .mp4 and .m4a ignoring case, so "REC.MP4" is included. A null directory gives
	 * an empty array.
	 */
	public static File[] listMediaFiles(final File directory) {
        if (directory == null) {
            return new File[0];
        }

        return directory.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return (filename.toLowerCase().endsWith(".3gp")
                        || filename.toLowerCase().endsWith(".mp4")
                        || filename.toLowerCase().endsWith(".m4a"));
            }
        });
    }
    
    /**
     * True only when something remains after trim, so "  " and null both give false.
     */
    public static boolean isNotBlank(final String string) {
		return string != null && string.trim().length() > 0;
	}

    /**
     * Computes free bytes as block size × available blocks. Any Throwable from these calls gives
     * 0.
     */
    public static long getAvailableBytes(StatFs stat) {
		try {
        	return stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
        } catch (Throwable t) {
        	return 0;
        }
    }
    
    public static String getExternalStoragePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * extension is passed without the dot and matched case-sensitively, so "db" matches "x.db" but
	 * not "x.DB".
	 */
	private static File[] listFilesByExtension(final Context context, final String extension) {
		final File appFilesDir = context.getFilesDir();
        return appFilesDir.listFiles(new FileFilter() {
        	public boolean accept(File pathname) {
        		return pathname.getAbsolutePath().endsWith("." + extension);
        	}
        });
	}
	
	public static File[] getFilesByExtension(final Context context, final String extension) {
		return listFilesByExtension(context, extension);
	}
	
	/**
	 * isExternalStorageWritable is its negation, so every state except MEDIA_MOUNTED_READ_ONLY,
	 * including unmounted, reads as writable.
	 */
	public static boolean isExternalStorageReadOnly() {
		final String externalStorageState = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED_READ_ONLY.equals(externalStorageState);
	}
	
	public static boolean isExternalStorageWritable() {
		return !isExternalStorageReadOnly();	
	}
	
	/**
	 * A substring check, so the path only has to contain the external storage root, not start with
	 * it.
	 */
	public static boolean isOnExternalStorage(String filePath) {
		return filePath.contains(getExternalStoragePath());
	}
	
	/**
	 * moveFileWithProgress calls it with progress and max in whole megabytes.
	 */
	public static abstract interface ProgressListener {
		public abstract boolean onProgress(int progress, int max);
	}

}
