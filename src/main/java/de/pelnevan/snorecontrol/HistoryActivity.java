/*
 * Shows stored sleep statistics as a list of EventSummary rows and acts on them through a context
 * menu and an options menu. The activity binds to the service in onStart and unbinds in onStop;
 * each connection rebuilds the adapter from the controller's getAllStats and hands it the
 * controller as diagram source. Context actions repair, delete, delete only the file, select a
 * summary as current, or open RecordsActivity or EventsActivity with the summary's event id as
 * "_id". Six context items are removed or passed to SystemDiagnostics.prefixMenuItemPlus depending
 * on Entitlements.isEntitledUnsupported. While the list flings, the adapter is switched to
 * selection-only mode.
 */
package de.pelnevan.snorecontrol;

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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.billing.BillingManager;
import app.billing.Entitlements;

import app.billing2.BrowserUtils;
import app.billing2.SystemDiagnostics;

import app.help.HelpConfig;

import app.ui.lists.SleepRecordAdapter;

import de.pelnevan.snorecontrol.services.SnoreClockAndroidService;
import de.pelnevan.tools.activities.HelpActivity;

import syvaro.EventSummary;
import syvaro.SyvaRoService2;

/**
 * Listing of the statistics.
 */
public class HistoryActivity extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /** The list view. */
    private ListView historyList;
    /** The adapter. */
    private SleepRecordAdapter historyAdapter;
    /** The backing service. */
    private SnoreClockAndroidService snoreService;

    /**
     * Controller from the bound service; set on connection, cleared on disconnect or unbind, and
     * used by every context action that touches stored data.
     */
    private SyvaRoService2 recordStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerPreferenceListener();
        setContentView(R.layout.history);
        historyList = (ListView) findViewById(R.id.listViewHistory);
        TextView empty = (TextView) findViewById(R.id.emptyView);
        // The ListView shows this text view instead of rows whenever the adapter has no entries,
        // for example when no statistics are stored.
        historyList.setEmptyView(empty);
        registerForContextMenu(historyList);
        historyList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Only a fling turns selection-only mode on; idle or touch scrolling turns it off
                // again, so full rows are drawn once the fling ends.
                if (scrollState != SCROLL_STATE_FLING) {
                    historyAdapter.setSelectionOnly(false);
                } else {
                    historyAdapter.setSelectionOnly(true);
                }
            }

            @Override
            public void onScroll(AbsListView view,
                    int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
            }
        });

    }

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
            populateHistory();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            snoreService = null;
            recordStore = null;
        }
    };

    /** fills the list with entries. */
    private void populateHistory() {
        // Each connection builds a new adapter, so every onStart re-reads all statistics from the
        // controller.
        historyAdapter = new SleepRecordAdapter(getApplicationContext(), R.layout.history_list, recordStore.getAllStats());
        historyList.setAdapter(historyAdapter);
        historyAdapter.notifyDataSetChanged();
        // The adapter receives the controller as its diagram source after it is attached to the
        // list.
        historyAdapter.setDiagramSource(recordStore);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (v.getId() == R.id.listViewHistory) {
            menu.setHeaderTitle("Menu");
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.statistic_context_menu, menu);
        }
        // The check runs for any view; when it is false the six items are removed, when true each
        // of them is passed to prefixMenuItemPlus instead.
        if (!Entitlements.isEntitledUnsupported(this)) {
            menu.removeItem(R.id.itemShowRecords);
            menu.removeItem(R.id.itemRepair);
            menu.removeItem(R.id.itemSend);
            menu.removeItem(R.id.itemDeleteFileOnly);
            menu.removeItem(R.id.itemShowEvents);
            menu.removeItem(R.id.itemMoveToCurrentStoragePath);
        }else{
            SystemDiagnostics.prefixMenuItemPlus(menu, R.id.itemShowRecords);
            SystemDiagnostics.prefixMenuItemPlus(menu, R.id.itemRepair);
            SystemDiagnostics.prefixMenuItemPlus(menu, R.id.itemSend);
            SystemDiagnostics.prefixMenuItemPlus(menu, R.id.itemDeleteFileOnly);
            SystemDiagnostics.prefixMenuItemPlus(menu, R.id.itemShowEvents);
            SystemDiagnostics.prefixMenuItemPlus(menu, R.id.itemMoveToCurrentStoragePath);
        }
   }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.statistic_menu, menu);
        // The statistics menu is inflated before the superclass call so its items are part of the
        // menu returned.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item) {
        AdapterView.AdapterContextMenuInfo info;
        try {
            info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        } catch (ClassCastException e) {
            // Menu info of another type means the item did not come from an adapter row, so it is
            // left to other handlers.
            return false;
        }
        // Here the pressed position is passed straight to getItem to fetch the EventSummary.
        ListAdapter adapter = historyList.getAdapter();
        // get the EventSummary item by position
        final EventSummary summary = (EventSummary) adapter.getItem(info.position);
        // simple switch on the menu item
        AlertDialog.Builder alert;
        switch (item.getItemId()) {
        case R.id.itemRepair:
            // The summary is finalized with its own stop time as the end.
            recordStore.finalizeStats(summary, summary.getStopMillis());
            break;
        case R.id.itemDelete:
            alert = new AlertDialog.Builder(this)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle(R.string.delete)
            .setMessage(R.string.really_delete_snore_statistic)
            .setPositiveButton(R.string.yes,
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog,
                                int whichButton) {
                            // The store deletes first, then the row is dropped from the
                            // adapter. The No button has no listener and only closes the dialog.
                            recordStore.deleteStats(summary);
                            historyAdapter.remove(summary);
                            historyAdapter.notifyDataSetChanged();
                        }
                    })
            .setNegativeButton(R.string.no, null);
            alert.show();
            break;
        case R.id.itemDeleteFileOnly:
            alert = new AlertDialog.Builder(this)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setTitle(R.string.delete)
            .setMessage(R.string.really_delete_file_snore_statistic)
            .setPositiveButton(R.string.yes,
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog,
                                int whichButton) {
                            // Only the file goes; the row stays in the adapter and the list is
                            // just redrawn, unlike the full delete, which removes the row.
                            recordStore.deleteStatsFile(summary);
                            historyAdapter.notifyDataSetChanged();
                        }

                    })
            .setNegativeButton(R.string.no, null);
            alert.show();
            break;
        case R.id.itemSelect:
            // The summary is made current in the controller and the activity finishes, returning
            // to the screen that opened it.
            recordStore.setCurrentStats(summary);
            finish();
            break;
        case R.id.itemShowRecords:
            Intent rIntent = new Intent(HistoryActivity.this,RecordsActivity.class);
            // "_id" is the extra RecordsActivity and EventsActivity read; EventsActivity uses it
            // as the record id for its events.
            rIntent.putExtra("_id", summary.getEventId());
            startActivity(rIntent);
            break;
        case R.id.itemShowEvents:
            Intent eIntent = new Intent(HistoryActivity.this,EventsActivity.class);
            eIntent.putExtra("_id", summary.getEventId());
            startActivity(eIntent);
            break;
        default:
            break;
        }
        // Every item id, including unknown ones, is reported as handled.
        return true;
    }

    @Override
    public void onSharedPreferenceChanged(
            SharedPreferences sharedPreferences, String key) {
        // A preference change only registers this listener again.
        registerPreferenceListener();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == R.id.itemHelp) {
            String tagline = BillingManager.getInstance(this).describePurchases();
            // getApplication is cast to this package's Application class to build the diagnostics
            // report passed to the help screen along with the purchase description.
            String diagnostics = ((Application) getApplication()).buildDiagnosticsReport();
            HelpActivity.launchHelpWithAppInfo(this, tagline, HelpConfig.getHelpTopic(), HelpConfig.helpSection, diagnostics);
        } else if (id == R.id.itemScreenshot) {
            // The screenshot is taken of the root view of the window's decor view.
            BrowserUtils.sendScreenshot(this, getWindow().getDecorView().getRootView(), "Screenshot", "");
        }
        // The superclass is called for every item, including the two handled above.
        return super.onOptionsItemSelected(item);
    }

    private void registerPreferenceListener() {
        Context context = getApplicationContext();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Bound in onStart and unbound in onStop, so data is re-read each time the activity
        // becomes visible.
        bindToService();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unbindFromService();
    }

    void bindToService() {
        Intent intent = new Intent(this, SnoreClockAndroidService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    void unbindFromService() {
        // Unbinds only while a connection has set recordStore, then clears it so repeated calls do
        // nothing.
        if (recordStore != null) {
            unbindService(serviceConnection);
            recordStore = null;
        }
    }
}
