/*
 * Checks the system diagnostics report under Robolectric. The test registers a fake running
 * recorder service with the shadow ActivityManager and builds the report. It then asserts on the
 * report's environment header, the microphone permission that has not been granted and the running
 * flag, and checks that the standby inspector reports the app as restricted.
 */
package app.billing2;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import app.sleep.xml.StatisticsDatabase;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    @After
    public void closeDatabase() {
        // Closes the shared database singleton so no open handle carries over into the next test.
        StatisticsDatabase.getInstance().close();
    }

    @Test
    public void systemReportHoldsTheEnvironmentAndSeesTheRunningRecorder() {
        Context context = RuntimeEnvironment.getApplication();
        ActivityManager.RunningServiceInfo recorder = new ActivityManager.RunningServiceInfo();
        recorder.service = new ComponentName(context, "de.pelnevan.snorecontrol.services.SnoreClockAndroidService");
        // Registering this service is what makes the report print runningNow as true.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(recorder));

        String report = SystemDiagnostics.getSystemInformation(context);
        assertTrue(report.contains("=== SnoreClock Service Environment ==="));
        assertTrue(report.contains("perm.RECORD_AUDIO: false"));
        assertTrue(report.contains("SnoreClockAndroidService.runningNow: true"));
        assertTrue(AppStandbyInspector.getStandbyState(context).restricted);
    }
}
