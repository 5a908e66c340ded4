/*
 * Reads the night's id from the intent and binds to SnoreClockAndroidService. Only once the
 * controller arrives does it fill the list with a RecordStatsAdapter over that night's entries, so
 * the list stays empty until the connection is made. onDestroy unbinds only if a connection was
 * made.
 */
package de.pelnevan.snorecontrol;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.widget.ListView;

import app.ui.lists.RecordStatsAdapter;

import de.pelnevan.snorecontrol.services.SnoreClockAndroidService;

import syvaro.SyvaRoService2;

/**
 * Listing of the snore phases (records) of the night whose id is in the "_id" extra.
 */
public class RecordsActivity extends Activity {

    /** The listview. */
    private ListView recordList;

    /**
     * Null until onServiceConnected and after onServiceDisconnected. onDestroy checks it to decide
     * whether to unbind.
     */
    private SyvaRoService2 recordStore;

    /** The rowId of the stats set we want to show. */
    private long recordId;

    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            recordStore = ((SnoreClockAndroidService.LocalBinder) service).getService().getController();
            recordList.setAdapter(new RecordStatsAdapter(getApplicationContext(), R.layout.records_list,
                    recordStore.getEntries(recordId)));
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            recordStore = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to -1 when the extra is missing. getEntries is then called with -1.
        recordId = getIntent().getLongExtra("_id", -1);
        setContentView(R.layout.records);
        recordList = (ListView) findViewById(R.id.listViewRecords);
        bindService(new Intent(this, SnoreClockAndroidService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        if (recordStore != null) {
            unbindService(serviceConnection);
            recordStore = null;
        }
        super.onDestroy();
    }
}
