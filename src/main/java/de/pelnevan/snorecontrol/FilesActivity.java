/*
 * Lists recording files supplied by the service's controller and offers a long-press menu to play,
 * email or delete a file. The activity binds in onStart and unbinds in onStop, so each return to
 * the foreground re-reads the files through onServiceConnected and populateFiles. The recipient
 * address is read from the default shared preferences under "email" and read again on every
 * preference change. Menu actions look up the chosen File through the list adapter; playback and
 * listing go through recordStore, while deletion works directly on the file.
 */
package de.pelnevan.snorecontrol;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import app.billing2.BrowserUtils;

import app.ui.lists.FileListAdapter;

import de.pelnevan.snorecontrol.services.SnoreClockAndroidService;

import syvaro.SyvaRoService2;

import java.io.File;

/**
 * Listing of records.
 */
public class FilesActivity extends Activity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	/** email address for sending emails. */
	private String email;
	/** The listview. */
	private ListView fileList;
	/** The adapter. */
	private FileListAdapter fileAdapter;

	/** The backing service. */
	private SnoreClockAndroidService snoreService;
	/**
	 * Controller from the bound service, set in onServiceConnected and cleared on disconnect or
	 * unbind; used for listing, playback and stopping the audio monitor.
	 */
	private SyvaRoService2 recordStore;

	/**
	 * Defines callbacks for service binding, passed to bindService().
	 */
	private final ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// We've bound to the service, cast the IBinder and get
			// the service instance
			SnoreClockAndroidService.LocalBinder binder = (SnoreClockAndroidService.LocalBinder) service;
			snoreService = binder.getService();
            recordStore = snoreService.getController();
			populateFiles();
		}

		@Override
		public void onServiceDisconnected(ComponentName arg0) {
			snoreService = null;
			recordStore = null;
		}
	};

	/** fills the list with entries. */
	private void populateFiles() {
        // A fresh adapter is built on each call, so calling this again after a delete shows the
        // file list as the controller now reports it.
        fileAdapter = new FileListAdapter(getApplicationContext(),
                R.layout.files_list, recordStore.getRecordingFiles());
		fileList.setAdapter(fileAdapter);
		fileAdapter.notifyDataSetChanged();
	}

	/**
	 * gets all relevant preferences. currently just the {@link #email} for
	 * mailing results.
	 */
	private void loadEmail() {
		Context context = getApplicationContext();
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		prefs.registerOnSharedPreferenceChangeListener(this);
		// A missing key gives an empty string, which is then handed to sendEmail as the recipient.
		email = prefs.getString("email", "");
	}

	void bindToService() {
		Intent intent = new Intent(this, SnoreClockAndroidService.class);
		bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	void unbindFromService() {
        // Unbinds only while a connection has set recordStore, then clears it so onStop can run
        // again without a second unbind.
        if (recordStore != null) {
			unbindService(serviceConnection);
            recordStore = null;
		}
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		AdapterView.AdapterContextMenuInfo info;
		try {
			info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		} catch (ClassCastException e) {
			// If the menu info is not an adapter context menu info, returning false leaves the
			// item to other handlers.
			return false;
		}
		ListAdapter adapter = fileList.getAdapter();
		// get the item id by position
		final long position = adapter.getItemId(info.position);
		// simple switch on the menu item
		switch (item.getItemId()) {
		case R.id.itemPlay:
            final File rec = (File) adapter.getItem((int) position);
            // The file is added to the media store before playback is tried, so it stays added
            // even when the start fails.
            recordStore.addToMediaStore(this, rec);
            try {
                    recordStore.startEqualizedRecording(rec, 0);
            } catch (IllegalArgumentException e2) {
                    // Both kinds of failure from starting playback show the same corrupt-file
                    // message instead of ending the activity.
                    Toast.makeText(this, R.string.error_file_corrupt,
                                    Toast.LENGTH_SHORT).show();
            } catch (IllegalStateException e2) {
                    Toast.makeText(this, R.string.error_file_corrupt,
                                    Toast.LENGTH_SHORT).show();
            }
			break;
		case R.id.itemSend:
			// The single file is wrapped in an array as the attachment list, with a fixed subject
			// and an empty body.
			File[] files = new File[]{(File)adapter.getItem((int) position)};
            BrowserUtils.sendEmail(this, email, "SnoreClock File", "", files, getString(R.string.send_email));
			break;
		case R.id.itemDelete:
			final File file = (File)adapter.getItem((int) position);
			// The file name fills the placeholder of the localized delete question.
			String question = String.format(getString(R.string.delete_file_question),
					file.getName());
			AlertDialog deleteDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.delete_file_title)
					.setMessage(question)
					.setPositiveButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// Runs only on OK. Cancel closes the dialog without touching
									// the file. The list is read again without it.
									file.delete();
									populateFiles();
								}
							})
					.setNegativeButton(android.R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();
			// show does not wait for an answer; the method returns before the user chooses, and
			// the delete runs later in the OK listener.
			deleteDialog.show();
			break;
		default:
			break;
		}
		// Every item id, including unknown ones, is reported as handled.
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadEmail();
		setContentView(R.layout.files);
		fileList = (ListView) findViewById(R.id.listViewFiles);
		// A long press on a row now calls onCreateContextMenu below.
		registerForContextMenu(fileList);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The records menu is inflated only for this list view.
		if (v.getId() == R.id.listViewFiles) {
			menu.setHeaderTitle("Menu");
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.records_context_menu, menu);
		}
	}

	@Override
	public void onDestroy() {
        // Nothing is unbound here; onStop already does that.
        super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Leaving the foreground stops audio monitoring when a controller is bound.
		if (recordStore != null)
			recordStore.stopAudioMonitor();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	public void onSharedPreferenceChanged(
			SharedPreferences sharedPreferences, String key) {
		loadEmail();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Bound in onStart and unbound in onStop, so the connection lasts only while the activity
		// is visible.
		bindToService();
	}

	@Override
	protected void onStop() {
		super.onStop();
		unbindFromService();
	}

}
