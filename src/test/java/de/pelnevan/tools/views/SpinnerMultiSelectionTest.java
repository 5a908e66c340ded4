/*
 * Drives SpinnerMultiSelection through its list dialog, toggling items and confirming or
 * cancelling. It checks the selected items and the single summary string the adapter shows. The
 * dialog is read back after the main looper has run, because it only appears once the posted work
 * is done.
 */
package de.pelnevan.tools.views;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import de.pelnevan.snorecontrol.R;

@RunWith(RobolectricTestRunner.class)
public class SpinnerMultiSelectionTest {

	private static AlertDialog open(SpinnerMultiSelection spinner) {
		// performClick only posts the dialog; idling the main looper shows it, so getLatestDialog
		// can return it.
		spinner.performClick();
		ShadowLooper.idleMainLooper();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void press(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void keepsChosenItemsAndRestoresThemOnCancel() {
		// The theme wrapper is needed because an AppCompat AlertDialog throws without an AppCompat
		// theme.
		SpinnerMultiSelection spinner = new SpinnerMultiSelection(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme),
				Robolectric.buildAttributeSet().build());
		spinner.setItems(new String[]{"a", "b", "c"});
		spinner.setSelection(new String[]{"c"});
		// Only "c" is passed, yet the expected list also holds "a", in item order.
		assertEquals(Arrays.asList("a", "c"), spinner.getSelectedItems());

		AlertDialog dialog = open(spinner);
		assertEquals(3, dialog.getListView().getCount());
		// A list click toggles "b" at once, before any button is pressed, as the next two asserts
		// show.
		dialog.getListView().performItemClick(null, 1, 1);
		assertEquals(Arrays.asList("a", "b", "c"), spinner.getSelectedItems());
		assertEquals("a, b, c", spinner.getAdapter().getItem(0));
		// Cancelling drops the toggle and restores the selection that was held when the dialog
		// opened.
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(Arrays.asList("a", "c"), spinner.getSelectedItems());
		assertEquals("a, c", spinner.getAdapter().getItem(0));

		dialog = open(spinner);
		// Deselecting "a" and confirming makes ["c"] the new baseline, so the later cancel
		// restores ["c"], not the first ["a", "c"].
		dialog.getListView().performItemClick(null, 0, 0);
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		dialog = open(spinner);
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(Arrays.asList("c"), spinner.getSelectedItems());
	}
}
