package de.pelnevan.snorecontrol;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The main screen: starts and stops a night's recording and leads to the other screens. Also
 * takes the start and stop commands that StartRecordingReceiver forwards as string extras.
 */
public class MainActivity extends AppCompatActivity {

    static final String EXTRA_START_RECORDING = "de.example.snorecontrol.START_RECORDING";
    static final String EXTRA_STOP_RECORDING = "de.example.snorecontrol.STOP_RECORDING";

    final ExecutorService backgroundExecutor = Executors.newSingleThreadExecutor();
    final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onDestroy() {
        backgroundExecutor.shutdown();
        super.onDestroy();
    }
}
