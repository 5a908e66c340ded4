/*
 * Seeds two tags, binds the service and opens the tag manager. It then checks that the list shows
 * every stored tag in case-insensitive order, and that the new-tag dialog refuses blank, duplicate
 * and hyphenated names while storing a valid one.
 */
package de.pelnevan.snorecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.sleep.xml.StatisticsDatabase;
import store.StatisticsStore;
import store.Tag;

@RunWith(RobolectricTestRunner.class)
public class TagManagerActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void closeDatabase() {
        StatisticsDatabase.getInstance().close();
    }

    /**
     * Reads the tag names straight from the adapter, in display order.
     */
    private static List<String> names(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            names.add(((Tag) adapter.getItem(i)).getName());
        }
        return names;
    }

    /**
     * Opens the new-tag dialog from the menu, types the name and confirms; idling lets the list
     * refresh before it is read.
     */
    private static void newTag(TagManagerActivity activity, String name) {
        shadowOf(activity).clickMenuItem(R.id.action_new_tag);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edittext)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsTagsSortedAndStoresOnlyNewValidNames() {
        StatisticsStore store = StatisticsDatabase.getInstance();
        for (String name : new String[] {"banana", "Apple"}) {
            Tag tag = new Tag();
            tag.setName(name);
            store.saveTag(tag);
        }
        // The service binder must be registered before the activity is built.
        TagsAndTrendsTest.bindService(context);
        TagManagerActivity activity = Robolectric.buildActivity(TagManagerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.listView);

        List<String> shown = names(list);
        assertEquals(store.getAllTags().size(), shown.size());
        List<String> sorted = new ArrayList<>(shown);
        // The shown list must equal its own case-insensitive sort; the count check above makes
        // sure no stored tag is missing.
        sorted.sort(String.CASE_INSENSITIVE_ORDER);
        assertEquals(sorted, shown);
        assertTrue(shown.indexOf("Apple") < shown.indexOf("banana"));

        // Whitespace only, a case-only duplicate of Apple and a name with a hyphen are each
        // expected to be refused, leaving the list unchanged.
        for (String refused : new String[] {"  ", "apple", "a-b"}) {
            newTag(activity, refused);
        }
        assertEquals(shown, names(list));

        newTag(activity, "Wine");
        assertTrue(names(list).contains("Wine"));
        assertTrue(store.tagExists("Wine"));
        // The store grows by exactly one tag.
        assertEquals(shown.size() + 1, store.getAllTags().size());
    }
}
