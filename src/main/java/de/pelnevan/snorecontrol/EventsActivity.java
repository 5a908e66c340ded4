/*
 * Shows the events of one stored record in a list. onCreate reads the record id from the launching
 * intent, builds the view and binds to the local service. When the binding callback delivers the
 * service, its controller supplies the events for that id and populateEvents fills the list. The
 * controller reference also marks the activity as bound: onPause and unbindFromService act only
 * while it is set.
 */
package de.pelnevan.snorecontrol;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.widget.ListView;

import app.ui.lists.HistoryAdapter;

import de.pelnevan.snorecontrol.services.SnoreClockAndroidService;

import syvaro.SyvaRoService2;

/**
 * Listing of the events.
 */
public class EventsActivity extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /** The listview. */
    private ListView eventList;
    /** The adapter. */
    private HistoryAdapter eventAdapter;
    /** The backing service. */
    private SnoreClockAndroidService snoreService;

    /**
     * Controller taken from the bound service; non-null only between onServiceConnected and a
     * disconnect or unbind, so callers check it before use.
     */
    private SyvaRoService2 recordStore;

    /** The rowId of the stats set we want to show. */
    private long recordId = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerPreferenceListener();
        Intent intent = getIntent();
        // Replaces the field's initial 1; an intent without "_id" yields -1, which is passed
        // unchanged to getEvents.
        recordId = intent.getLongExtra("_id", -1);
        setContentView(R.layout.events);
        // eventList must exist before binding, because populateEvents uses it as soon as the
        // connection arrives.
        eventList = (ListView) findViewById(R.id.listViewEvents);
        bindToService();
    }

    void bindToService() {
        Intent intent = new Intent(this, SnoreClockAndroidService.class);
        // Binding completes asynchronously, so the list stays empty until onServiceConnected runs;
        // BIND_AUTO_CREATE creates the service if needed.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    void unbindFromService() {
        // Clearing recordStore after unbinding makes a second call do nothing.
        if (recordStore != null) {
            unbindService(serviceConnection);
            recordStore = null;
        }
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
            // The service must be read first, because the controller comes from it and
            // populateEvents needs the controller.
            snoreService = binder.getService();
            recordStore = snoreService.getController();
            populateEvents();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            snoreService = null;
            recordStore = null;
        }
    };

    /** fills the list with entries. */
    private void populateEvents() {
        eventAdapter = new HistoryAdapter(getApplicationContext(), R.layout.event_list,
                recordStore.getEvents(recordId));
        eventList.setAdapter(eventAdapter);
        eventAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
            String key) {
        // Any preference change only registers this listener again; nothing else reacts to it.
        registerPreferenceListener();
    }

    @Override
    protected void onPause() {
        if (recordStore != null)
            recordStore.stopAudioMonitor();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        // The only unbind point here, matching the bind done in onCreate.
        unbindFromService();
        super.onDestroy();
    }

    private void registerPreferenceListener() {
        Context context = getApplicationContext();
        SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(context);
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

}
