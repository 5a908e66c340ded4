/*
 * Static helpers that write summaries and remove entries from the settings screen. To hide a
 * group, call setCategory for each key and then updateCategory, so that the emptied category is
 * removed as well.
 */
package app.settings;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;

/**
 * Summaries and categories of the settings screen. A key that is not on the screen is skipped.
 */
public class PreferenceUtils {

    public static void setSummary(PreferenceFragmentCompat fragment, String key, String summary) {
        final Preference preference = fragment.findPreference(key);
        if (preference != null) {
            preference.setSummary(summary);
        }
    }

    public static void setNumberSummary(PreferenceFragmentCompat fragment, String key, long value) {
        setSummary(fragment, key, String.valueOf(value));
    }

    /**
     * Takes the key out of the category it sits in, which hides it.
     */
    public static void setCategory(PreferenceFragmentCompat fragment, String key, String categoryKey) {
        // Both lookups must succeed; if either key is missing, nothing changes.
        final PreferenceGroup category = fragment.findPreference(categoryKey);
        final Preference preference = fragment.findPreference(key);
        if (category != null && preference != null) {
            category.removePreference(preference);
        }
    }

    /**
     * Hides the category once no key is left in it.
     */
    public static void updateCategory(PreferenceFragmentCompat fragment, String categoryKey) {
        final PreferenceGroup category = fragment.findPreference(categoryKey);
        // A category that still holds one or more keys stays on the screen.
        if (category != null && category.getPreferenceCount() == 0) {
            fragment.getPreferenceScreen().removePreference(category);
        }
    }
}
