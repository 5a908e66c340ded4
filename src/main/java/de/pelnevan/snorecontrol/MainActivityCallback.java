/*
 * Connects the buttons of an AutoDeleteWarningSheet to MainActivity. Continue runs the stored
 * deletion plan on the activity's background executor, then posts startAnalysisSafe with the
 * stored summary and list to the activity's main handler. Continue without warning skips the
 * deletion and only posts the analysis. Cancel does nothing.
 */
package de.pelnevan.snorecontrol;

import syvaro.EventSummary;
import syvaro.SyvaRoService2;

import java.util.List;

/** Sheet callback wiring. */
class MainActivityCallback implements AutoDeleteWarningSheet.Listener {
    final MainActivity activity;
    final SyvaRoService2.DeletionPlan deletionPlan;
    final EventSummary summary;
    final List list;

    MainActivityCallback(
            MainActivity activity,
            SyvaRoService2.DeletionPlan deletionPlan,
            EventSummary summary,
            List<?> list) {
        this.activity = activity;
        this.deletionPlan = deletionPlan;
        this.summary = summary;
        this.list = list;
    }

    @Override
    public void onContinue() {
        activity.backgroundExecutor.execute(() -> {
            activity.recorder.performDeletion(deletionPlan);
            // The post happens only after performDeletion has returned, so the analysis never
            // starts while deletion is still running.
            activity.mainHandler.post(() -> activity.startAnalysisSafe(summary, list));
        });
    }

    @Override
    public void onContinueWithoutWarning() {
        activity.backgroundExecutor.execute(() -> {
            activity.mainHandler.post(() -> activity.startAnalysisSafe(summary, list));
        });
    }

    @Override
    public void onCancel() {
    }

}
