/*
 * Each test starts from a fresh controller and two saved nights, opens StatisticsActivity on them
 * and drives it through list clicks, context-menu items built by rowItem and the options menu.
 * Exports are read back from the cache directory: shared() consumes the chooser intent and finds
 * the newest file with a given prefix, and exportNight and exportLongTerm parse that file. The
 * list shows the newer night first, so position 1 is the older night, first.
 */
package de.pelnevan.snorecontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import app.billing2.TimeUtils;
import app.sleep.xml.StatisticsDatabase;
import de.pelnevan.tools.views.DiagramViewEx;
import store.StatisticsStore;
import syvaro.EventSummary;
import syvaro.SyvaRoService2;
import syvaro.Recordings;

/**
 * The older nights screen on two stored nights, each with its recording, one snore phase and a
 * "max" curve: list, tap, delete, the zipped per-night CSVs and the long-term CSV.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsScreenTest {

	private static final long HOUR = 3600000L;
	private static final long START = 1704146400000L;

	private final android.app.Application app = RuntimeEnvironment.getApplication();
	private SyvaRoService2 controller;
	private StatisticsStore store;
	private EventSummary first;
	private EventSummary second;
	private StatisticsActivity activity;

	@Before
	public void twoNights() throws Exception {
		// Order matters here: the Recordings helpers are reset and the nights saved before the
		// activity is built, so its list loads both nights.
		Recordings.forgetFileProviderRoots();
		controller = Recordings.freshController();
		store = controller.getStorage();
		// The older night lasts 8 hours and the newer one, a day later, 7 hours; only the older
		// one gets a non-zero third argument.
		first = Recordings.night(START, 8 * HOUR, 1440000L);
		second = Recordings.night(START + 24 * HOUR, 7 * HOUR, 0);
		activity = Robolectric.buildActivity(StatisticsActivity.class).setup().get();
		idle();
	}

	@After
	public void closeDatabase() {
		StatisticsDatabase.getInstance().close();
	}


	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Stands in for the menu item a long press would give. The position doubles as the row id, and
	 * the target view is null.
	 */
	private static MenuItem rowItem(int itemId, final int position) {
		return new RoboMenuItem(itemId) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, position);
			}
		};
	}

	private ListView list() {
		return activity.findViewById(R.id.listViewStatistics);
	}

	/** The chooser went out and the newest cache file with this prefix is what it shares. */
	private File shared(String prefix) {
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
		// Ties on lastModified go to the file listed later, because of >=. found stays null when
		// no file matches.
		File found = null;
		// listFiles returns null if the cache directory does not exist, which would throw here.
		for (File file : app.getCacheDir().listFiles()) {
			if (file.getName().startsWith(prefix) && (found == null || file.lastModified() >= found.lastModified())) {
				found = file;
			}
		}
		return found;
	}

	/** The per-night export of the older night: its zip's CSV files by name, in order. */
	private Map<String, String> exportNight() throws Exception {
		activity.onContextItemSelected(rowItem(R.id.itemExportCSV, 1));
		// LinkedHashMap keeps the zip's entry order, which the tests compare by index.
		Map<String, String> csv = new LinkedHashMap<>();
		try (ZipFile zip = new ZipFile(shared("sleep_report_"))) {
			for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
				ZipEntry entry = e.nextElement();
				csv.put(entry.getName(), new String(zip.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8));
			}
		}
		return csv;
	}

	private String exportLongTerm() throws Exception {
		// This export comes from the options menu and covers all nights, unlike the context-menu
		// export of a single row.
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.itemExportCSV));
		return new String(Files.readAllBytes(shared("sleep_report_long_term_").toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void listShowsTheNights() throws Exception {
		ListView list = list();
		// Without measure and layout the ListView creates no row views, so getChildAt would return
		// null.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 1600);
		assertEquals(2, list.getAdapter().getCount());
		TextView start = list.getChildAt(1).findViewById(R.id.textViewStart);
		assertEquals(TimeUtils.dateTimeString(app, first.getStartMillis()), start.getText().toString());
		// the rows' diagrams load on worker threads: let them finish before the database closes
		for (int row = 0; row < 2; row++) {
			DiagramViewEx diagram = list.getChildAt(row).findViewById(R.id.diagramViewEx);
			// Waits at most 200 × 20 ms, four seconds, per row, idling the looper each time so
			// that results posted from the worker threads are applied.
			for (int i = 0; i < 200 && !(diagram.hasData() && diagram.getTimePeriodes().size() > 0); i++) {
				Thread.sleep(20);
				idle();
			}
		}
	}

	@Test
	public void tapSelectsTheNightAndReturns() {
		// A tap on position 1 picks the older night: the controller's current summary becomes
		// first, and the screen finishes.
		list().performItemClick(null, 1, 1);
		assertEquals(first.getEventId(), controller.getStats().getEventId());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void deleteRemovesTheNight() {
		activity.onContextItemSelected(rowItem(R.id.itemDelete, 1));
		// Delete asks for confirmation first; idling then lets the list refresh before it is
		// checked.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, list().getAdapter().getCount());
		assertEquals(second.getEventId(), ((EventSummary) list().getAdapter().getItem(0)).getEventId());
		assertNull(store.getStatisticsById(first.getEventId()));
	}

	@Test
	public void repairKeepsARecordingOutsideTheAppFoldersUnderItsName() throws Exception {
		// A 2048-byte file in the cache directory becomes the older row's note, and the repair is
		// expected to leave it in place.
		File recording = new File(app.getCacheDir(), "night.mp4");
		Files.write(recording.toPath(), new byte[2048]);
		((EventSummary) list().getAdapter().getItem(1)).setNote(recording.getAbsolutePath());
		activity.onContextItemSelected(rowItem(R.id.itemRepair, 1));
		assertTrue(recording.exists());
	}

	@Test
	public void nightExportZipsNoiseLevelsAndSnorePhases() throws Exception {
		Map<String, String> zip = exportNight();
		List<String> names = new ArrayList<>(zip.keySet());
		List<String> csv = new ArrayList<>(zip.values());
		assertEquals(2, names.size());
		assertTrue(names.get(0).startsWith("noiselevel_"));
		// The noise-level file is expected to have 11 CRLF-separated lines, header included.
		assertEquals(11, csv.get(0).split("\r\n").length);
		assertTrue(names.get(1).startsWith("snore_phases_"));
		SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss");
		// The snore-phase row is date;start;end, with the phase running from one to three minutes
		// after the night's start, formatted in the default time zone.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(first.getStartMillis()) + ";"
				+ time.format(first.getStartMillis() + 60000) + ";" + time.format(first.getStartMillis() + 180000),
				csv.get(1).split("\r\n")[1]);
	}

	@Test
	public void longTermCsvListsTheNights() throws Exception {
		String[] lines = exportLongTerm().split("\r\n");
		// The file holds a header and one row per night, newest first; the older night's row
		// carries its 8-hour length as 08:00:00.
		assertEquals(3, lines.length);
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		assertTrue(lines[1].startsWith(day.format(second.getStartMillis())));
		assertTrue(lines[2].startsWith(day.format(first.getStartMillis())));
		assertTrue(lines[2].contains("08:00:00"));
	}

	@Test
	public void csvLinesHaveAsManyFieldsAsTheHeader() throws Exception {
		List<String> files = new ArrayList<>(exportNight().values());
		files.add(exportLongTerm());
		for (String csv : files) {
			String[] lines = csv.split("\r\n");
			// Limit -1 keeps trailing empty fields, so an empty last column still counts. Both ;
			// and , act as separators, so a comma inside a value would also change the count.
			int fields = lines[0].split("[;,]", -1).length;
			for (String line : lines) {
				assertEquals(line, fields, line.split("[;,]", -1).length);
			}
		}
	}
}
