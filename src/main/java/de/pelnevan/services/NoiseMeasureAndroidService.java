/*
 * Keeps a SyvaRoService for as long as this Android service lives. onCreate builds it and tags it
 * with the package name, onBind starts it and hands back a binder with no members, and onDestroy
 * asks it to stop and releases it. A failed start is only logged, so a bind still succeeds.
 */
package de.pelnevan.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import app.notify.NotificationHelper;
import syvaro.SyvaRoService;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Bound service that hands clients an empty binder. It owns a SyvaRoService that exists only
 * between onCreate and onDestroy.
 */
public class NoiseMeasureAndroidService extends Service { 

	/**
	 * Set in onCreate and cleared in onDestroy. Android runs onCreate before any onBind, so onBind
	 * finds it non-null.
	 */
	private SyvaRoService recorder = null;

	private final IBinder binder = new NoiseMeasureBinder();

	private boolean bound = true;

	public class NoiseMeasureBinder extends Binder {  

	}

	@Override
    public IBinder onBind(final Intent intent) {  
        try {
            this.recorder.start();
        } catch (Exception e) {
            // Logs only the exception's string and falls through, so the client still receives the
            // binder when recording did not start.
            Logger.getLogger(NoiseMeasureAndroidService.class.getName()).log(Level.SEVERE, "start " + e);
        }
        return this.binder;
    }  

	@Override
	public void onCreate() {  
		super.onCreate();  

		this.recorder = new SyvaRoService(this);
		this.recorder.setTag(this.getApplication().getPackageName());
		NotificationHelper.stopForeground(this, this.getApplication().getPackageName());
	}  

	@Override
	public void onDestroy() {  
		NotificationHelper.stopForeground(this, this.getApplication().getPackageName());

		this.recorder.requestStop();
		this.recorder.release();
		this.recorder = null;
		super.onDestroy();  
		super.onDestroy();  
	}  

	// called when clients connect again after all of them had unbound
	@Override
	public void onRebind(final Intent intent) {
		this.bound = false;
		super.onRebind(intent);
	}

	@Override
	public boolean onUnbind(final Intent intent) {
		this.bound = false;

		return super.onUnbind(intent);
	}  

}
