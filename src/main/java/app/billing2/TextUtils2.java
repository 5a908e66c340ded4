/*
 * String helpers for splitting file names at the last period, searching and parsing Long arrays,
 * substituting the app name into resource strings, and joining list items with commas. App-name
 * substitution walks two public static arrays that must stay parallel: the placeholder at index i
 * is replaced by the string resource at index i.
 */
package app.billing2;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class TextUtils2 {

	private static final Logger logger = Logger.getLogger(TextUtils2.class.getName());

	public static String[] appNamePlaceholders = new String[]{ "#app_name" };
	public static int[] appNameResourceIds = new int[]{ StringIds2.appName };

	/**
	 * "clip.v2.mp4" gives "clip.v2", and a name without a period comes back unchanged.
	 */
	public static String removeExtension(String filenameWithExtension) {
		final int lastPeriodPos = filenameWithExtension.lastIndexOf(".");
		String filename = lastPeriodPos < 0 ? filenameWithExtension : filenameWithExtension.substring(0, lastPeriodPos);
		return filename;
	}

	/**
	 * With no period, lastIndexOf gives -1, so substring(0) returns the whole name, and "README"
	 * yields "README" rather than "".
	 */
	public static String getExtension(String filenameWithExtension) {
		final int lastPeriodPos = filenameWithExtension.lastIndexOf(".");
		String extension = filenameWithExtension.substring(lastPeriodPos + 1, filenameWithExtension.length());
		return extension;
	}

	/**
	 * Returns the last matching index because the loop never stops early. Elements must be
	 * non-null, since each is unboxed for the comparison.
	 */
	public static int indexOfLong(Long[] theArray, long target) {
		int position = 0;
		int result = -1;

		for (Long element : theArray) {
			if (element == target) {
				result = position;
			}
			position++;
		}
		return result;
	}

	public static Long[] parseLongArray(String[] input) {
		List longList = new ArrayList();
		for (String tag : input) {
			// A non-numeric entry throws NumberFormatException, and no array is returned.
			final Long tagLong = Long.parseLong(tag);
			longList.add(tagLong);
		}
		return (Long[]) longList.toArray(new Long[longList.size()]);
	}

	public static String getStringReplacingAppName(Context context, int resId) {
		String text = context.getString(resId);
		int index = 0;
		for (String placeholder : appNamePlaceholders) {
			if (text.indexOf(appNamePlaceholders[index]) > -1) {
				text = text.replace(placeholder, context.getString(appNameResourceIds[index]));
			}
			index++;
		}
		return text;
	}

	/**
	 * Null items are logged and skipped without adding a separator, so ["a", null, "b"] gives "a,
	 * b", and a null list gives "".
	 */
	public static String joinTags(List items) {
		StringBuilder joined = new StringBuilder();
		if (items != null) {
			boolean addComma = false;
			for (int i = 0; i < items.size(); i++) {
				Object tag = items.get(i);
				if (tag != null) {
					if (addComma)
						joined.append(", ");
					joined.append(tag.toString());
					addComma = true;
				} else {
					logger.log(Level.WARNING, "null tag in list");
				}
			}
		}
		return joined.toString();
	}

}
