/*
 * Turns a night's g-force readings into series for the diagrams. reanalyze estimates a threshold
 * from the median while analysis is on. It then rebuilds a two-point threshold line and the
 * readings above it within the retention window, and drops recorder maxima older than that window.
 * The recorder series is filled by the IntervalRecorder handed to setRecorder, and the g-force
 * series comes from its setter, so reanalyze does nothing until that series holds data.
 * markRecordingPending runs one last pass and then turns estimation off, so later passes keep the
 * last threshold. The static helpers work on any series and share no state with the instance.
 */
package app.analysis;

import android.content.Context;

import app.chart.DataSeries;
import app.chart.IntervalRecorder;
import app.chart.MemorySeries;
import app.prefs.PreferenceStore;
import syvaro.NoiseSample;
import syvaro.Segment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Analyses the g-force (movement) series of a night: the threshold above which a reading counts as
 * movement, and the movement phases. Keeps the recorder's 5 s maxima, the threshold line and the
 * readings above it as series for the diagrams, each trimmed to the retention time.
 */
public class NoiseAnalyzer {

	private final MemorySeries recorderSeries = new MemorySeries("recorder");
	private final MemorySeries amplitudeSeries = new MemorySeries("threshold");
	private final MemorySeries sampleSeries = new MemorySeries("movement");
	/**
	 * Long.MAX_VALUE until set, so for a non-negative latest time the window start lies far below
	 * every reading and nothing is trimmed.
	 */
	private long retentionMillis = Long.MAX_VALUE;
	private DataSeries gforceSeries;
	/**
	 * Used as given while analysis is off; each reanalyze overwrites it while analysis is on.
	 */
	private double threshold;
	private boolean analysisEnabled;
	private Context context;

	public NoiseAnalyzer(Context context) {
		this.context = context;
	}

	/**
	 * The threshold is the median times factor: median 0.4 and factor 2.5 give 1.0.
	 */
	public static double estimateThreshold(DataSeries series, double factor) {
		return series.getMedian() * factor;
	}

	/**
	 * Each run of readings above threshold becomes one segment from its first to its last reading.
	 */
	public static List<Segment> detectSegments(DataSeries series, double threshold) {
		final List<Segment> segments = new ArrayList<>();
		Segment segment = null;
		for (int i = 0; i < series.size(); i++) {
			final NoiseSample sample = series.get(i);
			// Strictly above: a level equal to the threshold ends a run. With threshold 2, levels
			// 1, 3, 4, 0, 5 give two segments: one spanning the times of 3 and 4 with two levels,
			// one holding only 5.
			if (sample.getLevel() > threshold) {
				if (segment == null) {
					segment = new Segment();
					// The segment joins the list when its run starts, so later readings of the
					// same run update the object already in the result.
					segment.setStartIndex(sample.getTimeMillis());
					segments.add(segment);
				}
				segment.setStopIndex(sample.getTimeMillis());
				segment.addSample(sample.getLevel());
			} else {
				segment = null;
			}
		}
		return segments;
	}

	public void setRetentionMillis(long retentionMillis) {
		this.retentionMillis = retentionMillis;
	}

	public DataSeries getRecorderSeries() {
		return recorderSeries;
	}

	public DataSeries getAmplitudeSeries() {
		return amplitudeSeries;
	}

	public DataSeries getSampleSeries() {
		return sampleSeries;
	}

	public void setRecorder(IntervalRecorder recorder) {
		recorderSeries.clear();
		recorder.setSeries(recorderSeries);
	}

	public void setGforceSeries(DataSeries gforceSeries) {
		this.gforceSeries = gforceSeries;
	}

	public void setThreshold(double threshold) {
		this.threshold = threshold;
	}

	public void setAnalysisEnabled(boolean analysisEnabled) {
		this.analysisEnabled = analysisEnabled;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * The recording ends: the series are analysed a last time and analysis stops.
	 */
	public void markRecordingPending() {
		reanalyze();
		analysisEnabled = false;
	}

	/**
	 * With analysis on, the threshold is estimated again (factor motionCalcFactor); the threshold
	 * line and the readings above it are rebuilt from the g-force series.
	 */
	public void reanalyze() {
		if (gforceSeries == null || gforceSeries.size() == 0) {
			return;
		}
		if (analysisEnabled) {
			// The factor is read from the preferences on every pass, with 2.5 when unset.
			threshold = estimateThreshold(gforceSeries, PreferenceStore.getInstance().getDouble("motionCalcFactor", 2.5D));
		}
		// With latest time 10 000 000 and retention 3 600 000, only readings from 6 400 000 on are
		// kept.
		final long from = gforceSeries.getMaxTime() - retentionMillis;
		// Both series are rebuilt from scratch, so repeated passes never pile up points.
		amplitudeSeries.clear();
		sampleSeries.clear();
		for (int i = 0; i < gforceSeries.size(); i++) {
			final NoiseSample sample = gforceSeries.get(i);
			if (sample.getTimeMillis() >= from && sample.getLevel() > threshold) {
				sampleSeries.add(sample.getLevel(), sample.getTimeMillis());
			}
		}
		// The line starts at the later of the window start and the first reading, so it never
		// begins before the data when the night is shorter than the retention time.
		amplitudeSeries.add(threshold, Math.max(from, gforceSeries.getMinTime()));
		amplitudeSeries.add(threshold, gforceSeries.getMaxTime());
		final Iterator iterator = recorderSeries.iterator();
		// Removes recorder maxima from the front and stops at the first one at or after the window
		// start, which is kept; entries after that one are not checked.
		while (iterator.hasNext() && ((NoiseSample) iterator.next()).getTimeMillis() < from) {
			iterator.remove();
		}
	}
}
