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
import android.support.v7.app.AppCompatActivity;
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

import de.pelnevan.syvaro.SnoreRecorder;
import de.pelnevan.syvaro.UsageRecord;
import app.prefs.PreferenceStore;
import de.pelnevan.snorecontrol.config.AppConfig;
import de.pelnevan.snorecontrol.services.SnoreClockAndroidService;
import de.pelnevan.snorecontrol.data.SessionStore;
import de.pelnevan.tools.activities.HelpActivity;
import de.pelnevan.tools.DurationUtils;
import de.pelnevan.tools.ConnectivityUtils;
import de.pelnevan.tools.CsvExporter;
import de.pelnevan.tools.ScreenshotSharer;
import de.pelnevan.tools.StorageUtils;
import de.pelnevan.tools.billing.PurchaseDatabase;
import de.pelnevan.tools.exceptions.StorageException;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

/**
 * Activity to show the recorded statistics.
 */
public class StatisticsActivity extends AppCompatActivity implements
        SharedPreferences.OnSharedPreferenceChangeListener {

  static private final DecimalFormat percentFormat = new DecimalFormat("0");
  private de.pelnevan.tools.lifecycle.LifecycleHandler lifecycle;
  private ListView listView;
  private StatisticAdapter adapter;
  private SnoreRecorder statisticsStore;
  private SnoreClockAndroidService service;
  private ProgressDialog progressDialog;
  final StorageUtils.ProgressListener progressListener = new StorageUtils.ProgressListener() {
    // Created while the activity is constructed, so posted runnables run on the main thread.
    // onProgress may then be called from any thread without touching views directly.
    final Handler handler = new Handler();

    @Override
    public boolean onProgress(int progress, int total) {
      // Once progress reaches total, the dialog is hidden and the list refreshed so moved records
      // show their new state.
      if (progress == total) {
        handler.post(new Runnable() {
          @Override
          public void run() {
            progressDialog.hide();
            adapter.notifyDataSetChanged();
          }
        });
      } else {
        // Copies captured by the anonymous Runnable, which can only read final locals.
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
      // This listener always returns false, whatever the progress.
      return false;
    }
  };

  private final ServiceConnection serviceConnection = new ServiceConnection() {

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder binder) {
      // The cast to LocalBinder only holds for a binder handed out by SnoreClockAndroidService in
      // this process.
      service = ((SnoreClockAndroidService.LocalBinder) binder).getService();
      statisticsStore = service.getSnoreRecorder();
      // The adapter is built only here, because it needs the recorder from the bound service.
      setupAdapter();
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
      service = null;
      statisticsStore = null;
    }
  };

  private String buildShareText(Context context) {
    return new StringBuffer().append(context.getResources().getString(R.string.app_name)).append(
        " ").append(context.getResources().getString(R.string.sleep_report)).append(" ").append(
        "www.sleepreport.example").append("\n").append("\n").toString();

  }

  private String buildReportText(Context context, UsageRecord statistic) {
    StringBuffer stringBuffer = new StringBuffer();
    stringBuffer.append(context.getResources().getString(R.string.app_name)).append(" ").append(
        context.getResources().getString(R.string.sleep_report)).append(" ").append(
        "www.sleepreport.example").append("\n").append("\n");

    stringBuffer.append(context.getResources().getString(R.string.start_time)).append(" : ")
        .append(DurationUtils.formatDateTime(context, statistic.getStartTime())).append("\n");
    stringBuffer.append(context.getResources().getString(R.string.stop_time)).append(" : ").append(
        DurationUtils.formatDateTime(context, statistic.getStopTime())).append("\n");
    final long sleepTime = statistic.getStopTime() - statistic.getStartTime();
    stringBuffer.append(context.getResources().getString(R.string.sleep_time)).append(" : ").append(
        DurationUtils.formatDuration(sleepTime)).append("\n");
    stringBuffer.append(context.getResources().getString(R.string.record_duration)).append(" : ")
        .append(DurationUtils.formatDuration(statistic.getRecordDuration())).append("\n");
    stringBuffer.append(context.getResources().getString(R.string.record_duration_percentage))
        .append(" : ");
    final long recordingDuration = statistic.getStopTime() - statistic.getStartTime();
    // a percentage is only shown for sessions longer than one hour
    if (recordingDuration > 60000 * 60) {
      // The float cast avoids integer division, and the "0" pattern drops decimals. Example:
      // 5,400,000 ms recorded over a 7,200,000 ms session gives "75 %".
      String percentFormatted = percentFormat.format(100 * (float) statistic.getRecordDuration()
          / (statistic.getStopTime() - statistic.getStartTime())) + " %";
      stringBuffer.append(percentFormatted);
    } else {
      stringBuffer.append(context.getString(R.string.no_value));
    }
    stringBuffer.append("\n");
    return stringBuffer.toString();
  }

  private void registerPreferenceListener() {
    PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
        .registerOnSharedPreferenceChangeListener(this);
  }

  private void setupAdapter() {
    adapter = new StatisticAdapter(getApplicationContext(), R.layout.statistic_list,
        statisticsStore.getUsageRecords());
    listView.setAdapter(adapter);
    adapter.notifyDataSetChanged();

  }

  void bindSnoreService() {
    Intent intent = new Intent(this, SnoreClockAndroidService.class);
    bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
  }

  void unbindSnoreService() {
    // statisticsStore is non-null only between a connection and the next disconnect or unbind, so
    // this guards against unbinding twice.
    if (statisticsStore != null) {
      unbindService(serviceConnection);
      statisticsStore = null;
    }
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) {
    AdapterView.AdapterContextMenuInfo info;

    try {
      // A menu not opened on an adapter view carries no position; returning false leaves the item
      // to other handlers.
      info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    } catch (ClassCastException e) {
      return false;
    }
    final ListAdapter listAdapter = listView.getAdapter();
    // Held as final so the dialog callbacks below act on the record chosen when the menu opened.
    final UsageRecord entry = (UsageRecord) listAdapter.getItem(info.position);
    switch (item.getItemId()) {
      case R.id.itemDelete: {

        new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(
            R.string.delete).setMessage(R.string.really_delete_snore_statistic).setPositiveButton(
            R.string.yes, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                // The record leaves the store first, then the adapter, then the list is redrawn.
                statisticsStore.deleteRecord(entry);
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
                // Only the recording file goes; the entry stays in the list and is just redrawn.
                statisticsStore.deleteRecordFile(entry);
                adapter.notifyDataSetChanged();
              }
            }).setNegativeButton(R.string.no, null).show();
        break;
      }
      case R.id.itemSend: {
        File file = new File(entry.getFilePath());
        if (file.exists()) {
          ScreenshotSharer.sendFilesWithChooser(this, "", "SnoreClock File", "", new File[]{file},
              getString(R.string.send_email));
        } else {
          Toast.makeText(this,
              getResources().getString(R.string.error_file_does_not_exist),
              Toast.LENGTH_LONG).show();
        }
        break;
      }
      case R.id.itemSelect: {
        statisticsStore.selectRecord(entry);
        // Choosing a record closes this screen, in the same way as a plain tap in onCreate.
        finish();
        break;
      }
      case R.id.itemShowRecords: {
        Intent intent = new Intent(StatisticsActivity.this, RecordsActivity.class);
        // The record id is passed under "_id" for the target activity.
        intent.putExtra("_id", entry.getId());
        startActivity(intent);
        break;
      }
      case R.id.itemShowEvents: {
        Intent intent = new Intent(StatisticsActivity.this, EventsActivity.class);
        intent.putExtra("_id", entry.getId());
        startActivity(intent);
        break;
      }
      case R.id.itemMoveToCurrentStoragePath: {
        if (StorageUtils.fileExists(entry.getFilePath())) {
          if (!statisticsStore.isInStoragePath(entry.getFilePath())) {
            final String storagePath = PreferenceStore.getInstance().getString(
                "storagePath", "");
            final String targetDirectory = StorageUtils.resolveStoragePath(storagePath);
            // A blank storagePath preference counts as "already on the SD card", and no move is
            // started.
            if (storagePath.trim().equals("")) {
              Toast.makeText(StatisticsActivity.this,
                  getString(R.string.file_is_already_on_sd_card),
                  Toast.LENGTH_LONG).show();
            } else {
              // The move runs off the main thread and reports progress through its own dialog.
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
        statisticsStore.repairRecord(entry, entry.getStopTime());
        break;

      }
      case R.id.itemExportCSV:  {
        try {
          // Selecting first makes the record current, which the report text, noise levels and
          // snore phases below all read.
          statisticsStore.selectRecord(entry);

          String text = buildReportText(this, statisticsStore.getCurrentRecord());

          final String fileName = "noiselevel_" + StorageUtils.createFileName("csv");
          File csvFile1 = ConnectivityUtils.writeToFile(
                  CsvExporter.createCsv(this, statisticsStore.getNoiseLevels()), fileName,
              getCacheDir());

          final String fileName2 = "snore_phases_" + StorageUtils.createFileName("csv");
          // Write Events
          File csvFile2 = ConnectivityUtils.writeToFile(
                  CsvExporter.createCsv(this,
                      statisticsStore.getSnorePhases(statisticsStore.getCurrentRecord().getId())),
                  fileName2,
              getCacheDir());


          final String zipFileName = "sleep_report_" + StorageUtils.createFileName("zip");
          // Both CSVs and the zip are written to the cache directory before sharing.
          File zipFile = ConnectivityUtils.zipFiles(
                  new File[]{csvFile1, csvFile2}, zipFileName,
              getCacheDir());

          String subject = getResources().getString(R.string.app_name) + " " +
              getResources().getString(R.string.sleep_report);
          // API level 16 and below share without a chooser title.
          if (Build.VERSION.SDK_INT <= 16) {
            ScreenshotSharer
                .sendFiles(this, "", subject, text, new File[]{zipFile});

          } else { // API level 17 and above: pass a chooser title
            ScreenshotSharer
              .sendFilesWithChooser(this, "", subject, text, new File[]{zipFile},
                  getString(R.string.send_email));
          }
        } catch (IOException e) {
          // A failed export is only logged; the user gets no message.
          e.printStackTrace();
        }
        break;
      }
    }
    // Always reports the item as handled once the menu info cast succeeded, even for unmatched
    // ids.
    return true;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    registerPreferenceListener();

    setContentView(R.layout.statistics);

    listView = (ListView) findViewById(R.id.listViewStatistics);
    TextView emptyElement = (TextView) findViewById(R.id.emptyView);
    // The empty view shows while the list has no rows.
    listView.setEmptyView(emptyElement);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final ListAdapter listAdapter = listView.getAdapter();
        final UsageRecord entry = (UsageRecord) listAdapter.getItem(position);
        statisticsStore.selectRecord(entry);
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
        inflater.inflate(R.menu.statistic_context_menu, menu);
        break;
      }
    }

    // Without a purchase these entries are removed from the menu; with one they are decorated
    // instead.
    if (!PurchaseDatabase.getInstance().isPurchased(this)) {
      menu.removeItem(R.id.itemShowRecords);
      menu.removeItem(R.id.itemRepair);
      menu.removeItem(R.id.itemSend);
      menu.removeItem(R.id.itemShowEvents);
      menu.removeItem(R.id.itemMoveToCurrentStoragePath);
    } else {
      ConnectivityUtils.decorateMenuItem(menu, R.id.itemShowRecords);
      ConnectivityUtils.decorateMenuItem(menu, R.id.itemRepair);
      ConnectivityUtils.decorateMenuItem(menu, R.id.itemSend);
      ConnectivityUtils.decorateMenuItem(menu, R.id.itemShowEvents);
      ConnectivityUtils.decorateMenuItem(menu, R.id.itemMoveToCurrentStoragePath);
      ConnectivityUtils.decorateMenuItem(menu, R.id.itemMoveToSDCard);
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    MenuInflater inflater = getMenuInflater();
    inflater.inflate(R.menu.statistic_menu, menu);
    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public void onDestroy() {
    if (lifecycle != null) {
      lifecycle.destroy();
      lifecycle = null;
    }
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.itemHelp: {
        String s = PurchaseDatabase.getInstance().getPurchaseInfo();
        String adString = ((Application) getApplication()).getAdString();
        HelpActivity.start(StatisticsActivity.this, s,
            "ca-app-pub-0000000000000000/0000000000", AppConfig.HELP_TOPIC, adString);
        break;
      }
      case R.id.itemScreenshot: {
        ScreenshotSharer.shareScreenshot(this,
            getWindow().getDecorView().getRootView(), "Screenshot", "");
        break;
      }
      case R.id.itemExportCSV:  {
        String text = buildShareText(this);

        final String fileName = "sleep_report_long_term_" + StorageUtils.createFileName("csv");
        // Long-term export covers all sessions from SessionStore, not only the selected record.
        File csvFile = ConnectivityUtils.writeToFile(
                CsvExporter.createLongTermCsv(this, statisticsStore, SessionStore.getSessions()),
                fileName,
            getCacheDir());

        ScreenshotSharer
          .sendFilesWithChooser(this, "", getResources().getString(R.string.app_name) + " " +
              getResources().getString(R.string.sleep_report), text, new File[]{csvFile},
              getString(R.string.send_email));
        break;
      }
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause() {
    if (lifecycle != null) {
      lifecycle.pause();
    }
    super.onPause();
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (lifecycle != null) {
      lifecycle.resume();
    }
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    // Re-registers the default-preferences listener on every change.
    registerPreferenceListener();
  }

  @Override
  protected void onStart() {
    super.onStart();
    // Bound on start and unbound on stop, so the recorder is only held while the screen is
    // visible.
    bindSnoreService();

  }

  @Override
  protected void onStop() {
    super.onStop();
    unbindSnoreService();
  }

  class MoveToStorageTask extends AsyncTask<UsageRecord, Integer, String> {

    private String targetPath;
    private ProgressDialog progressDialog;

    /**
     * Only the first record passed is moved. Returns null on success, otherwise the
     * StorageException text.
     */
    protected String moveFile(UsageRecord... entry) {
      String errorMessage = null;
      try {
        statisticsStore.moveRecord(entry[0], targetPath, new StorageUtils.ProgressListener() {
          @Override
          public boolean onProgress(int progress, int total) {
            // Relays to onProgressUpdate on the main thread as (progress, total).
            publishProgress(progress, total);
            return false;
          }
        });
      } catch (StorageException e) {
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
      // values[0] is the progress and values[1] the total, in the order publishProgress sends
      // them.
      progressDialog.setProgress(values[0]);
      progressDialog.setMax(values[1]);
    }

    public void setTargetPath(String targetPath) {
      this.targetPath = targetPath;
    }

    @Override
    protected String doInBackground(UsageRecord... params) {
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
      // Not cancelable, so the dialog stays up until the move reports a result.
      progressDialog.setCancelable(false);
      progressDialog.show();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
      updateProgress(values);
    }
  }

}
