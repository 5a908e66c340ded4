/*
 * Fades the direct children of a container from transparent to fully opaque on an AsyncTask
 * background thread. doInBackground hands its params to animate, which reads the Activity from the
 * first param and raises the shared alpha field by 0.1 about every 100 ms. Each step publishes
 * progress, and onAnimationProgress posts applyAlpha to the UI thread with that field.
 * setContainer must be called for the steps to reach any view, and isFinished reads the result
 * back from the first child.
 */
package app.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;

public class FadeInTask extends AsyncTask {

    /**
     * Written by the background loop and read by the posted runnables, so a runnable applies
     * whatever value alpha holds when it runs.
     */
    float alpha;
    ViewGroup container;
    float targetAlpha = 1.0f;
    private Activity activity;

    /**
     * Sets only direct children; deeper descendants are not visited.
     */
    private void applyAlpha(ViewGroup viewGroup, float alpha) {
        int n = viewGroup.getChildCount();
        for (int i = 0; i < n; i++) {
            final View child = viewGroup.getChildAt(i);
            child.setAlpha(alpha);
        }
    }

    protected String animate(Activity... params) {
        activity = params[0];
        alpha = 0f;
        do {
            alpha = alpha + 0.1f;
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // Thread-Fehler
            }

            // Caps the last step at targetAlpha, so the loop stops exactly on it.
            if (alpha > targetAlpha) {
                alpha = targetAlpha;
            }

            publishProgress(new Float[]{alpha});
        } while (alpha < targetAlpha);
        return "";
    }

    public boolean isFinished() {
        boolean result = false;
        if (container != null) {
            // An empty container counts as alpha 0, so the result is false while targetAlpha is
            // 1.0.
            float alpha = (container.getChildCount() > 0) ? container.getChildAt(0).getAlpha() : 0;
            result = alpha >= targetAlpha;
        }
        return result;
    }

    protected void onAnimationDone(String result) {
        super.onPostExecute(result);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return animate((Activity[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        onAnimationDone((String) result);
    }

    protected void onAnimationProgress(Float... progress) {

        if (container != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    applyAlpha(container, alpha);
                }
            });
        }
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        onAnimationProgress((Float[]) values);
    }

    public void setContainer(ViewGroup viewGroup) {
        container = viewGroup;
    }

}
