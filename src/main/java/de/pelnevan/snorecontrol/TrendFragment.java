/*
 * Shows snoring rates and sleep times as two time diagrams that the owner fills through the
 * setters and that are drawn by updateDiagrams, which onResume calls. Setter values are stored and
 * not drawn at once, so the owner sets them before the fragment resumes, or calls updateDiagrams
 * afterwards. The range buttons set the same time span on both diagrams. Moving, pressing or
 * releasing either diagram copies its start and end times to the other, so both always show the
 * same window. onAttach requires the host context to implement TrendListener.
 */
package de.pelnevan.snorecontrol;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import de.pelnevan.tools.views.DiagramViewEx;

import app.chart.DataSeries;

import app.views.DiagramDragListener;

import app.views.DiagramEventListener;

import java.util.List;

/**
 * Trend fragment showing two diagrams (snoring and sleep duration).
 * <p/>
 * Activities that contain this fragment must implement the
 * {@link TrendFragment.TrendListener} interface
 * to handle interaction events.
 */
public class TrendFragment extends Fragment {

    /**
     * Snoring diagram data
     */
    List snoreRates;

    /**
     * Sleep time diagram data
     */
    List sleepTimes;

    /**
     * average value of snore diagram
     */
    private double snoreAverage;

    /**
     * average value of the sleep diagram
     */
    private double sleepAverage;

    /**
     * These series only gate drawing: updateDiagrams checks them for null but never reads them,
     * and the points it draws come from snoreRates and sleepTimes.
     */
    private DataSeries snoreData;
    private DataSeries sleepData;

    /**
     * The listener to handle interaction events in the fragment.
     */
    private TrendListener listener;

    /**
     * Root view
     */
    private View view;

    /**
     * button for last 7 days
     */
    private Button weekButton;

    /**
     * button for last 31 days
     */
    private Button monthButton;

    /**
     * button for last 365 days
     */
    private Button yearButton;

    /**
     * button for the whole time range
     */
    private Button allButton;

    /**
     * the snore diagram
     */
    private DiagramViewEx snoreDiagram;

    /**
     * the sleep diagram
     */
    private DiagramViewEx sleepDiagram;

    /**
     * Set the time range for both diagrams.
     *
     * @param range range in milliseconds
     */
    private void setRange(long range) {
        // Both diagrams stay null until onCreateView finds them, so a range set before the view
        // exists does nothing.
        if (snoreDiagram != null) {
            snoreDiagram.setRange(range);
            snoreDiagram.invalidate();
        }
        if (sleepDiagram != null) {
            sleepDiagram.setRange(range);
            sleepDiagram.invalidate();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference taken in onAttach so a detached fragment holds no activity.
        listener = null;
    }

    @Override
    public void onResume() {
        // Values passed through the setters are drawn the next time onResume runs.
        updateDiagrams();
        // updateDiagrams runs before super.onResume, but isAdded is already true at this point, so
        // the diagrams are drawn.
        super.onResume();
    }

    /**
     * Like the other setters below, this only stores the value, with no redraw.
     */
    public void setSleepData(DataSeries sleepData) {
        this.sleepData = sleepData;
    }

    public void setSnoreData(DataSeries snoreData) {
        this.snoreData = snoreData;
    }

    public void setSleepAverage(double sleepAverage) {
        this.sleepAverage = sleepAverage;
    }

    public void setSnoreAverage(double snoreAverage) {
        this.snoreAverage = snoreAverage;
    }

    public void setSleepTimes(List sleepTimes) {
        this.sleepTimes = sleepTimes;
    }

    public void setSnoreRates(List snoreRates) {
        this.snoreRates = snoreRates;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that is not a TrendListener fails here at attach time, with the cast error
            // rethrown under a clearer message.
            listener = (TrendListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_trend, container, false);
        allButton = view.findViewById(R.id.buttonAll);
        allButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Long.MAX_VALUE stands for an unbounded span, so the diagrams can show the whole
                // time range.
                setRange(Long.MAX_VALUE);
            }
        });
        weekButton = view.findViewById(R.id.buttonWeek);
        weekButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                setRange(DateUtils.WEEK_IN_MILLIS);
            }
        });
        monthButton = view.findViewById(R.id.buttonMonth);
        monthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // 31 days is 31 × 86,400,000 = 2,678,400,000 ms; DAY_IN_MILLIS is a long, so the
                // product does not overflow int arithmetic.
                setRange(DateUtils.DAY_IN_MILLIS * 31);
            }
        });
        yearButton = view.findViewById(R.id.buttonYear);
        yearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // 365 × 86,400,000 = 31,536,000,000 ms, well past the int range, which is why the
                // long constant matters here.
                setRange(DateUtils.DAY_IN_MILLIS * 365);
            }
        });
        snoreDiagram = view.findViewById(R.id.diagramViewSnoreRate);
        if (snoreDiagram != null) {
            snoreDiagram = view.findViewById(R.id.diagramViewSnoreRate);
            // Tick marks 0 to 100 in steps of 20; the sleep diagram below uses 0 to 12 in steps of
            // 2.
            snoreDiagram.setValueAxis(new float[]{0, 20, 40, 60, 80, 100});
            snoreDiagram.setDrawValueAxisLabels(true);
            snoreDiagram.setDrawPlayPosition(false);
            // Zoom limits are 5 days (432,000,000 ms) and ten years of 365 days (315,360,000,000
            // ms).
            snoreDiagram.setMaxZoom(DateUtils.DAY_IN_MILLIS * 5);
            snoreDiagram.setMinZoom(DateUtils.DAY_IN_MILLIS * 365 * 10);
            snoreDiagram.setFocusable(true);

            snoreDiagram.setMinPeriodInPixels(10);
            // When the snore diagram is dragged, the new start and end are copied to the sleep
            // diagram, which recomputes its range and redraws, keeping both windows aligned.
            snoreDiagram.setOnDiagramScaleListener(new DiagramDragListener() {
                @Override
                public void onItemDragged(DiagramViewEx diagram, long start, long end, boolean post) {
                    if (sleepDiagram != null) {
                        sleepDiagram.setStartTime(start);
                        sleepDiagram.setEndTime(end);
                        sleepDiagram.updateRange(false);
                        sleepDiagram.invalidate();
                    }
                }
            });
            snoreDiagram.setOnDiagramChangedListener(new DiagramEventListener() {
                @Override
                public void onDiagramReady(DiagramViewEx diagramViewEx) {

                }

                @Override
                public void onItemPressed(DiagramViewEx diagram, long start, boolean press) {
                    // Press and release copy the pressed diagram's current window rather than the
                    // single start value passed in, so the other diagram gets both ends.
                    if (sleepDiagram != null) {
                        sleepDiagram.setStartTime(diagram.getStartTime());
                        sleepDiagram.setEndTime(diagram.getEndTime());
                        sleepDiagram.updateRange(false);
                        sleepDiagram.invalidate();
                    }
                }

                @Override
                public void onItemReleased(DiagramViewEx diagram, long start, boolean press) {
                    if (sleepDiagram != null) {
                        sleepDiagram.setStartTime(diagram.getStartTime());
                        sleepDiagram.setEndTime(diagram.getEndTime());
                        sleepDiagram.updateRange(false);
                        sleepDiagram.invalidate();
                    }
                }
            });
        }
        sleepDiagram = view.findViewById(R.id.diagramViewSleepTime);
        if (sleepDiagram != null) {

            sleepDiagram = view.findViewById(R.id.diagramViewSleepTime);
            sleepDiagram.setValueAxis(new float[]{0, 2, 4, 6, 8, 10, 12});
            sleepDiagram.setDrawValueAxisLabels(true);
            sleepDiagram.setDrawPlayPosition(false);
            sleepDiagram.setMaxZoom(DateUtils.DAY_IN_MILLIS * 5);
            sleepDiagram.setMinZoom(DateUtils.DAY_IN_MILLIS * 365 * 10);
            sleepDiagram.setMinPeriodInPixels(10);
            // Mirrors the snore diagram's listeners in the other direction, so whichever diagram
            // the user moves, the other follows.
            sleepDiagram.setOnDiagramScaleListener(new DiagramDragListener() {
                @Override
                public void onItemDragged(DiagramViewEx diagram, long start, long end, boolean post) {
                    if (snoreDiagram != null) {
                        snoreDiagram.setStartTime(start);
                        snoreDiagram.setEndTime(end);
                        snoreDiagram.updateRange(false);
                        snoreDiagram.invalidate();
                    }
                }
            });
            sleepDiagram.setOnDiagramChangedListener(new DiagramEventListener() {
                @Override
                public void onDiagramReady(DiagramViewEx diagramViewEx) {

                }

                @Override
                public void onItemPressed(DiagramViewEx diagram, long start, boolean press) {
                    if (snoreDiagram != null) {
                        snoreDiagram.setStartTime(diagram.getStartTime());
                        snoreDiagram.setEndTime(diagram.getEndTime());
                        snoreDiagram.updateRange(false);
                        snoreDiagram.invalidate();
                    }
                }

                @Override
                public void onItemReleased(DiagramViewEx diagram, long start, boolean press) {
                    if (snoreDiagram != null) {
                        snoreDiagram.setStartTime(diagram.getStartTime());
                        snoreDiagram.setEndTime(diagram.getEndTime());
                        snoreDiagram.updateRange(false);
                        snoreDiagram.invalidate();
                    }
                }
            });
        }
        return view;
    }


    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     */
    public interface TrendListener {
    }

    /**
     * if we had not been added this does nothing otherwise it updates the diagrams
     */
    public void updateDiagrams() {
        // Before the fragment is added, or after it is removed, the call does nothing and the
        // stored data waits for the next onResume.
        if (isAdded()) {
            if (snoreDiagram != null) {
                // A null snoreData skips the whole block, even when snoreRates is set; with both
                // set, snoreRates is drawn.
                if (snoreData != null) {
                    // Clearing first means repeated calls, one per onResume, rebuild the periods
                    // instead of adding them again on top.
                    snoreDiagram.clearAll();
                    snoreDiagram.setDrawPlayPosition(false);
                    snoreDiagram.setCompressType(DiagramViewEx.CompressType.AVERAGE);
                    // This overrides the setFocusable(true) applied in onCreateView once data is drawn.
                    snoreDiagram.setFocusable(false);
                    snoreDiagram.setScalable(true);
                    snoreDiagram.addTimePeriods(snoreRates);
                    // Old markers are removed before the average line is added, so only one
                    // average line is shown after each redraw.
                    snoreDiagram.clearMarkers();
                    // The default average of 0 means no setter call, so no line is drawn; any
                    // positive value, for example 35.0, draws a light gray line of width 2 at that
                    // height.
                    if (snoreAverage > 0) {
                        snoreDiagram.addMarkerLine(snoreAverage, Color.LTGRAY, 2);
                    }
                    snoreDiagram.refresh();
                    snoreDiagram.invalidate();
                }
            }
            if (sleepDiagram != null) {
                if (sleepData != null) {
                    sleepDiagram.clearAll();
                    sleepDiagram.setDrawPlayPosition(false);
                    sleepDiagram.setCompressType(DiagramViewEx.CompressType.AVERAGE);
                    // As for the snore diagram, focus set earlier is turned off here once data is
                    // drawn.
                    sleepDiagram.setFocusable(false);
                    sleepDiagram.setScalable(true);
                    // The sleep diagram draws sleepTimes; sleepData only decides whether it is
                    // drawn at all.
                    sleepDiagram.addTimePeriods(sleepTimes);
                    sleepDiagram.clearMarkers();
                    // The line is skipped when sleepAverage is 0 or below, as it is before
                    // setSleepAverage is called.
                    if (sleepAverage > 0) {
                        sleepDiagram.addMarkerLine(sleepAverage, Color.LTGRAY, 2);
                    }
                    sleepDiagram.refresh();
                    sleepDiagram.invalidate();
                }
            }
        }
    }
}
