/*
 * Fades the direct children of a container from opaque to transparent on an AsyncTask background
 * thread, the reverse of the fade-in. animate takes the Activity from its first param, waits 100
 * ms and then lowers the shared alpha field by 0.1 each step. Each step publishes progress, which
 * posts applyAlpha to the UI thread. isHidden compares the first child's alpha against
 * targetAlpha.
 */
package app.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;

public class FadeOutTask extends AsyncTask {

    float alpha;
    private Activity activity;
    ViewGroup container;
    private float targetAlpha = 1.0f;

    private void applyAlpha(ViewGroup viewGroup, float alpha) {
        int n = viewGroup.getChildCount();
        for (int i = 0; i < n; i++) {
            final View child = viewGroup.getChildAt(i);
            child.setAlpha(alpha);
        }
    }

    protected String animate(Activity... params) {
        activity = params[0];
        // Sleeps before each step, so the first published value, 0.9, comes about 100 ms after the
        // start.
        alpha = 1.0f;

        do {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                // Thread-Fehler
            }

            alpha = alpha - 0.1f;

            // Clamping to 0 ends the loop at exactly zero instead of a small negative value.
            if (alpha < 0)
                alpha = 0f;

            publishProgress(new Float[]{alpha});

        } while (alpha > 0);
        // Once a run finishes, targetAlpha becomes 0, so isHidden then needs the first child at
        // alpha 0; before that it is 1.0 and any alpha up to 1.0 passes.
        targetAlpha = alpha;
        return "";
    }

    public boolean isHidden() {
        boolean result = false;
        if (container != null) {
            float alpha = (container.getChildCount() > 0) ? container.getChildAt(0).getAlpha() : 0;
            result = alpha <= targetAlpha;
        }
        return result;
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
    protected Object doInBackground(Object[] params) {
        return animate((Activity[]) params);
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        onAnimationProgress((Float[]) values);
    }

    public void setContainer(ViewGroup viewGroup) {
        container = viewGroup;
    }

}
