/*
 * Shows the recorded sleep sessions in a list and offers per-session actions such as delete, send,
 * select, show records or events, move, repair and export, plus screen-wide help, screenshot and
 * long-term export. The session store comes from the bound SnoreClockAndroidService: onStart
 * binds, onServiceConnected fetches the controller and builds the list adapter, and onStop
 * unbinds. Every list click and context-menu action goes through statisticsStore, so these only
 * work once the connection has delivered it. Moving a recording runs in MoveToStorageTask, off the
 * UI thread, behind a progress dialog.
 */
package de.pelnevan.snorecontrol;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import syvaro.SyvaRoService2;
import syvaro.EventSummary;
import app.prefs.PreferenceStore;
import app.help.HelpConfig;
import de.pelnevan.snorecontrol.services.SnoreClockAndroidService;
import de.pelnevan.tools.activities.HelpActivity;
import app.billing2.TimeUtils;
import app.billing2.SystemDiagnostics;
import app.billing2.CsvExporter;
import app.billing2.BrowserUtils;
import app.billing2.FileUtils;
import app.billing.BillingManager;
import app.billing.Entitlements;
import app.ui.lists.SleepRecordAdapter;
import de.pelnevan.tools.exceptions.StorageException;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

/**
 * Activity to show the recorded statistics.
 */
public class StatisticsActivity extends AppCompatActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener {

  /**
   * Pattern "0" prints whole numbers only, so a ratio of 24.6 becomes "25".
   */
  static private final DecimalFormat percentFormat = new DecimalFormat("0");
  private ListView listView;
  private SleepRecordAdapter adapter;
  private SyvaRoService2 statisticsStore;
  /**
   * Set on connect and cleared on disconnect; statisticsStore is taken from it and is the object
   * the rest of the activity uses.
   */
  private SnoreClockAndroidService service;
  private ProgressDialog progressDialog;
  /**
   * Posts every update through a Handler created on the constructing thread, so dialog and adapter
   * calls run there even when onProgress is called from a worker. When progress equals total, the
   * dialog is hidden and the list refreshed; otherwise max and progress are updated. Returning
   * false is the value handed back to the caller of onProgress.
   */
  final FileUtils.ProgressListener progressListener = new FileUtils.ProgressListener() {
    final Handler handler = new Handler();

    @Override
    public boolean onProgress(int progress, int total) {
      if (progress == total) {
        handler.post(new Runnable() {
          @Override
          public void run() {
            progressDialog.hide();
            adapter.notifyDataSetChanged();
          }
        });
      } else {
        final int finalTotal = total;
        final int finalProgress = progress;
        handler.post(new Runnable() {
          @Override
          public void run() {
            progressDialog.setMax(finalTotal);
            progressDialog.setProgress(finalProgress);
          }
        });
      }
      return false;
    }
  };

  private final ServiceConnection serviceConnection = new ServiceConnection() {

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder binder) {
      // The binder is cast to the service's LocalBinder, so this connection works only for a
      // service bound in-process.
      service = ((SnoreClockAndroidService.LocalBinder) binder).getService();
      statisticsStore = service.getController();
      // The adapter is built here rather than in onCreate because the session list is not
      // available until the controller exists.
      setupAdapter();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
      service = null;
      // Clearing statisticsStore also makes unbindSnoreService skip its unbind call after a
      // disconnect.
      statisticsStore = null;
    }
  };

  /**
   * Produces only the header line (app name, report title, web address) and a blank line; it is
   * the message body for the long-term export.
   */
  private String buildShareText(Context context) {
    return new StringBuffer().append(context.getResources().getString(R.string.app_name)).append(
        " ").append(context.getResources().getString(R.string.sleep_report)).append(" ").append(
        "www.sleepreport.example").append("\n").append("\n").toString();

  }

  /**
   * Builds the plain-text body for the single-session export: the same header, then start, stop,
   * sleep time, the getRingIndex value formatted as a duration, and its share of the session.
   */
  private String buildReportText(Context context, EventSummary statistic) {
    StringBuffer stringBuffer = new StringBuffer();
    stringBuffer.append(context.getResources().getString(R.string.app_name)).append(" ").append(
        context.getResources().getString(R.string.sleep_report)).append(" ").append(
        "www.sleepreport.example").append("\n").append("\n");

    stringBuffer.append(context.getResources().getString(R.string.start_time)).append(" : ")
        .append(TimeUtils.dateTimeString(context, statistic.getStartMillis())).append("\n");
    stringBuffer.append(context.getResources().getString(R.string.stop_time)).append(" : ").append(
        TimeUtils.dateTimeString(context, statistic.getStopMillis())).append("\n");
    final long sleepTime = statistic.getStopMillis() - statistic.getStartMillis();
    stringBuffer.append(context.getResources().getString(R.string.sleep_time)).append(" : ").append(
        TimeUtils.formatSignedDuration(sleepTime)).append("\n");
    stringBuffer.append(context.getResources().getString(R.string.record_duration)).append(" : ")
        .append(TimeUtils.formatSignedDuration(statistic.getRingIndex())).append("\n");
    stringBuffer.append(context.getResources().getString(R.string.record_duration_percentage))
        .append(" : ");
    final long recordingDuration = statistic.getStopMillis() - statistic.getStartMillis();
    // a percentage is only shown for sessions longer than one hour
    if (recordingDuration > 60000 * 60) {
      String percentFormatted = percentFormat.format(100 * (float) statistic.getRingIndex()
          / (statistic.getStopMillis() - statistic.getStartMillis())) + " %";
      stringBuffer.append(percentFormatted);
    } else {
      stringBuffer.append(context.getString(R.string.no_value));
    }
    stringBuffer.append("\n");
    return stringBuffer.toString();
  }

  /** True when the recording already lies in the directory of the preference "storagePath". */
  private boolean isInStoragePath(String filePath) {
    // Compares the recording's parent directory with the configured directory as File objects, so
    // the paths must match in the same form for a file to count as already moved.
    return new File(filePath).getParentFile().equals(
        new File(PreferenceStore.getInstance().getString("storagePath", "")));
  }

  /** Moves the night's recording into targetPath and stores its new path. */
  private void moveRecord(EventSummary entry, String targetPath,
                          FileUtils.ProgressListener listener) throws StorageException {
    // The session's note field holds the recording's file path; the target keeps the same file
    // name inside targetPath.
    File source = new File(entry.getNote());
    File target = new File(targetPath, source.getName());
    try {
      FileUtils.moveFileWithProgress(source, target, listener);
    } catch (IOException e) {
      throw new StorageException(e.getMessage(), e);
    }
    // The new path is written and saved only after the move succeeded; on failure the exception
    // leaves the stored path untouched.
    entry.setNote(target.getAbsolutePath());
    statisticsStore.getStorage().saveStatistics(entry);
  }

  private void registerPreferenceListener() {
    // Registers with the default shared preferences so onSharedPreferenceChanged receives changes.
    PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
        .registerOnSharedPreferenceChangeListener(this);
  }

  private void setupAdapter() {
    // Loads every stored session into the adapter; the adapter also gets the store as its diagram
    // source for drawing per-session charts.
    adapter = new SleepRecordAdapter(getApplicationContext(), R.layout.history_list,
        statisticsStore.getAllStats());
    adapter.setDiagramSource(statisticsStore);
    listView.setAdapter(adapter);
    adapter.notifyDataSetChanged();

  }

  void bindSnoreService() {
    Intent intent = new Intent(this, SnoreClockAndroidService.class);
    // BIND_AUTO_CREATE starts the service if needed; the result arrives later in
    // serviceConnection.
    bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
  }

  void unbindSnoreService() {
    // Unbinds only when the connection has delivered a store, so a stop before onServiceConnected
    // skips unbindService.
    if (statisticsStore != null) {
      unbindService(serviceConnection);
      statisticsStore = null;
    }
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    AdapterView.AdapterContextMenuInfo info;

    try {
      // Only list rows carry AdapterContextMenuInfo; any other menu info makes this return false
      // so the event goes unhandled.
      info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    } catch (ClassCastException e) {
      return false;
    }
    final ListAdapter listAdapter = listView.getAdapter();
    // The row's adapter item is the session the action applies to.
    final EventSummary entry = (EventSummary) listAdapter.getItem(info.position);
    switch (item.getItemId()) {
      case R.id.itemDelete: {

        new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(
            R.string.delete).setMessage(R.string.really_delete_snore_statistic).setPositiveButton(
            R.string.yes, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                // Deletes the session from the store, then removes the same object from the
                // adapter so the list matches without reloading.
                statisticsStore.deleteStats(entry);
                adapter.remove(entry);
                adapter.notifyDataSetChanged();
              }
            }).setNegativeButton(R.string.no, null).show();
        break;
      }
      case R.id.itemDeleteFileOnly: {

        new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(
            R.string.delete).setMessage(R.string.really_delete_file_snore_statistic)
            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                // Removes only the session's file; the row stays and is redrawn.
                statisticsStore.deleteStatsFile(entry);
                adapter.notifyDataSetChanged();
              }
            }).setNegativeButton(R.string.no, null).show();
        break;
      }
      case R.id.itemSend: {
        File file = new File(entry.getNote());
        // Sending is skipped with a toast when the recording file is missing.
        if (file.exists()) {
          BrowserUtils.sendFiles(this, "", "SnoreClock File", "", new File[]{file},
              getString(R.string.send_email));
        } else {
          Toast.makeText(this,
              getResources().getString(R.string.error_file_does_not_exist),
              Toast.LENGTH_LONG).show();
        }
        break;
      }
      case R.id.itemSelect: {
        // Selecting makes this the current session in the store and closes the list, the same as a
        // plain tap.
        statisticsStore.setCurrentStats(entry);
        finish();
        break;
      }
      case R.id.itemShowRecords: {
        Intent intent = new Intent(StatisticsActivity.this, RecordsActivity.class);
        // Both detail screens receive the session's event id under the key "_id".
        intent.putExtra("_id", entry.getEventId());
        startActivity(intent);
        break;
      }
      case R.id.itemShowEvents: {
        Intent intent = new Intent(StatisticsActivity.this, EventsActivity.class);
        intent.putExtra("_id", entry.getEventId());
        startActivity(intent);
        break;
      }
      case R.id.itemMoveToCurrentStoragePath: {
        // Three checks run in order: the file must exist, must not already be in the storage
        // directory, and the configured directory must be non-blank; each failure shows a toast
        // instead of moving.
        if (FileUtils.isExistingFile(entry.getNote())) {
          if (!isInStoragePath(entry.getNote())) {
            final String storagePath = PreferenceStore.getInstance().getString(
                "storagePath", "");
            final String targetDirectory = FileUtils.appendTrailingSlash(storagePath);
            if (storagePath.trim().equals("")) {
              Toast.makeText(StatisticsActivity.this,
                  getString(R.string.file_is_already_on_sd_card),
                  Toast.LENGTH_LONG).show();
            } else {
              // A new task is made per move since an AsyncTask can be executed once; the target
              // path must be set before execute.
              MoveToStorageTask task = new MoveToStorageTask();
              task.setTargetPath(targetDirectory);
              task.execute(entry);

            }
          } else {
            Toast.makeText(StatisticsActivity.this,
                getString(R.string.file_is_already_on_sd_card),
                Toast.LENGTH_LONG).show();
          }
        } else {
          Toast.makeText(StatisticsActivity.this,
              getString(R.string.error_file_does_not_exist), Toast.LENGTH_LONG).show();
        }
        break;
      }
      case R.id.itemRepair: {
        // Re-finalizes the session using its own stored stop time.
        statisticsStore.finalizeStats(entry, entry.getStopMillis());
        break;

      }
      case R.id.itemExportCSV:  {
        try {
          // The session is made current first because the report text and event id below are read
          // back through getStats.
          statisticsStore.setCurrentStats(entry);

          String text = buildReportText(this, statisticsStore.getStats());

          // Each file name gets a timestamp suffix so repeated exports write new files in the
          // cache directory.
          final String fileName = "noiselevel_" + FileUtils.buildCurrentTimestampName("csv");
          File csvFile1 = SystemDiagnostics.writeTextFile(
                  CsvExporter.toSampleCsv(this, statisticsStore.getRecorderPatterns()), fileName,
              getCacheDir());

          final String fileName2 = "snore_phases_" + FileUtils.buildCurrentTimestampName("csv");
          // Write Events
          File csvFile2 = SystemDiagnostics.writeTextFile(
                  CsvExporter.toIntervalCsv(this,
                      statisticsStore.getPatterns(statisticsStore.getStats().getEventId())),
                  fileName2,
              getCacheDir());


          final String zipFileName = "sleep_report_" + FileUtils.buildCurrentTimestampName("zip");
          // Both CSV files are packed into one zip, and that zip is the only attachment sent.
          File zipFile = SystemDiagnostics.zipFiles(
                  new File[]{csvFile1, csvFile2}, zipFileName,
              getCacheDir());

          String subject = getResources().getString(R.string.app_name) + " " +
              getResources().getString(R.string.sleep_report);
          if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
            BrowserUtils
                .sendFiles(this, "", subject, text, new File[]{zipFile}, null);

          } else { // API level 17 and above: pass a chooser title
            BrowserUtils
              .sendFiles(this, "", subject, text, new File[]{zipFile},
                  getString(R.string.send_email));
          }
        } catch (IOException e) {
          // An I/O failure is only logged; no file is sent and the user sees no message.
          e.printStackTrace();
        }
        break;
      }
    }
    // Returns true for any item once menu info was valid, handled or not.
    return true;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Registered before the layout is set; it is never unregistered in this class.
    registerPreferenceListener();

    setContentView(R.layout.statistics);

    listView = (ListView) findViewById(R.id.listViewStatistics);
    TextView emptyElement = (TextView) findViewById(R.id.emptyView);
    listView.setEmptyView(emptyElement);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      // A plain tap selects the session and closes the activity, the same as the context menu's
      // select item.
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final ListAdapter listAdapter = listView.getAdapter();
        final EventSummary entry = (EventSummary) listAdapter.getItem(position);
        statisticsStore.setCurrentStats(entry);
        finish();
      }
    });
    registerForContextMenu(listView);
  }

  @Override
  public void onCreateContextMenu(ContextMenu menu, View v,
                                  ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);

    switch (v.getId()) {
      case R.id.listViewStatistics: {
        menu.setHeaderTitle("Menu");
        MenuInflater inflater = getMenuInflater();
        // The export menu is added to the row menu too, so the context-menu export acts on one
        // session.
        inflater.inflate(R.menu.statistic_context_menu, menu);
        inflater.inflate(R.menu.statistic_export_menu, menu);
        break;
      }
    }

    // Without entitlement five items are removed; with it, six items are prefixed, including
    // itemMoveToSDCard, which is not removed in the other branch.
    if (!Entitlements.isEntitled(this)) {
      menu.removeItem(R.id.itemShowRecords);
      menu.removeItem(R.id.itemRepair);
      menu.removeItem(R.id.itemSend);
      menu.removeItem(R.id.itemShowEvents);
      menu.removeItem(R.id.itemMoveToCurrentStoragePath);
    } else {
      SystemDiagnostics.prefixMenuItemPlus(menu, R.id.itemShowRecords);
      SystemDiagnostics.prefixMenuItemPlus(menu, R.id.itemRepair);
      SystemDiagnostics.prefixMenuItemPlus(menu, R.id.itemSend);
      SystemDiagnostics.prefixMenuItemPlus(menu, R.id.itemShowEvents);
      SystemDiagnostics.prefixMenuItemPlus(menu, R.id.itemMoveToCurrentStoragePath);
      SystemDiagnostics.prefixMenuItemPlus(menu, R.id.itemMoveToSDCard);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.statistic_menu, menu);
    // The same export menu in the options menu yields the long-term export of all sessions,
    // handled in onOptionsItemSelected.
    inflater.inflate(R.menu.statistic_export_menu, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.itemHelp: {
        // The purchase summary and the application's diagnostics report are passed to the help
        // screen together with the help section.
        String s = BillingManager.getInstance(this).describePurchases();
        String adString = ((Application) getApplication()).buildDiagnosticsReport();
        HelpActivity.launchHelpWithAppInfo(StatisticsActivity.this, s,
            "ca-app-pub-0000000000000000/0000000000", HelpConfig.helpSection, adString);
        break;
      }
      case R.id.itemScreenshot: {
        BrowserUtils.shareScreenshot(this,
            getWindow().getDecorView().getRootView(), "Screenshot", "");
        break;
      }
      case R.id.itemExportCSV:  {
        String text = buildShareText(this);

        final String fileName = "sleep_report_long_term_" + FileUtils.buildCurrentTimestampName("csv");
        // Long-term export covers all stored sessions, not only the selected record.
        File csvFile = SystemDiagnostics.writeTextFile(
                CsvExporter.toSessionCsv(this, statisticsStore, statisticsStore.getStorage()),
                fileName,
            getCacheDir());

        BrowserUtils
          .sendFiles(this, "", getResources().getString(R.string.app_name) + " " +
              getResources().getString(R.string.sleep_report), text, new File[]{csvFile},
              getString(R.string.send_email));
        break;
      }
    }
    // Handled items still pass to the superclass, whose result is returned.
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    // Re-registers this activity as the listener on every preference change.
    registerPreferenceListener();
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Binding in onStart and unbinding in onStop ties the connection to the activity's visible
    // lifetime.
    bindSnoreService();

  }

  @Override
  protected void onStop() {
    super.onStop();
    unbindSnoreService();
  }

  /**
   * Moves one session's recording to targetPath on a background thread. onPreExecute opens the
   * dialog, doInBackground moves and publishes progress, onProgressUpdate updates the dialog, and
   * onPostExecute hides it and shows any error. The result is null on success or the error text on
   * failure.
   */
  class MoveToStorageTask extends AsyncTask<EventSummary, Integer, String> {

    private String targetPath;
    /**
     * Separate from the activity's field of the same name; this dialog belongs to the task and is
     * created in onPreExecute.
     */
    private ProgressDialog progressDialog;

    protected String moveFile(EventSummary... entry) {
      String errorMessage = null;
      try {
        // Only the first session in the arguments is moved; extra arguments are ignored.
        moveRecord(entry[0], targetPath, new FileUtils.ProgressListener() {
          @Override
          public boolean onProgress(int progress, int total) {
            // Forwards progress and total as two values, which reach updateProgress as values[0]
            // and values[1] on the UI thread.
            publishProgress(progress, total);
            return false;
          }
        });
      } catch (StorageException e) {
        // Converting the exception to its string is what carries the failure back to
        // onPostExecute.
        errorMessage = e.toString();
      }
      return errorMessage;
    }

    protected void showResult(String errorMessage) {
      progressDialog.hide();
      if (errorMessage != null) {
        Toast.makeText(StatisticsActivity.this, errorMessage, Toast.LENGTH_LONG).show();
      }
    }

    protected void updateProgress(Integer... values) {
      // The values come in the order progress, then total, as published in moveFile.
      progressDialog.setProgress(values[0]);
      progressDialog.setMax(values[1]);
    }

    public void setTargetPath(String targetPath) {
      this.targetPath = targetPath;
    }

    @Override
    protected String doInBackground(EventSummary... params) {
      return moveFile(params);
    }

    @Override
    protected void onPostExecute(String s) {
      showResult(s);
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      progressDialog = new ProgressDialog(StatisticsActivity.this);
      progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
      progressDialog.setTitle(R.string.progress_dialog_move);
      // Not cancelable, so the user cannot dismiss the dialog while the file is being moved.
      progressDialog.setCancelable(false);
      progressDialog.show();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
      updateProgress(values);
    }
  }

}
