/*
 * Fills a DiagramViewEx for one event. It clears the view, adds a red time period for each segment
 * from getPatterns, takes the time range from the event's stored statistics, and adds every series
 * named "max" in white. load runs this on a new thread while the static loadCount is below 1, and
 * otherwise on the calling thread. The async path posts invalidate and refresh through a Handler
 * created on the caller's thread, so load needs a thread with a Looper, such as the UI thread.
 */
package app.ui.lists;

import android.graphics.Color;
import android.os.Handler;

import app.chart.DataSeries;
import app.views.ColorState;

import de.pelnevan.tools.views.DiagramViewEx;

import syvaro.SyvaRoService2;
import syvaro.Segment;

/**
 * Loads diagram data into a view, asynchronously unless another load is running.
 *
 */
public abstract class DiagramLoader {
	/**
	 * Set true when a worker starts and reset to false inside the posted refresh, so it stays true
	 * until the view has been refreshed.
	 */
	private static boolean loading = false;
	/**
	 * Number of background loads that have started but not yet finished adding data.
	 */
	private static int loadCount = 0;

	public static void load(final SyvaRoService2 service, DiagramViewEx diagramView, long eventId) {
		// While one background load is still adding data, a further call does its work on the
		// calling thread instead of starting another thread.
		boolean asyncLoadingEnabled = (loadCount < 1);
		if (!asyncLoadingEnabled) {
			loadSync(service, diagramView, eventId);
		} else {
			loadAsync(service, diagramView, eventId);
		}
	}

	private static void loadAsync(final SyvaRoService2 service,
			final DiagramViewEx diagramView, final long eventId) {
		// Created before the thread starts so that it is bound to the caller's Looper; the
		// worker's posts therefore run on that thread.
		final Handler handler = new Handler();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				loadCount++;
				loading = true;

				diagramView.clearTimePeriods();
				diagramView.clearAll();
				handler.post(new Runnable() {

					@Override
					public void run() {
						diagramView.invalidate();
						
					}
				});

				Segment[] patterns = service.getPatterns(eventId);
				for(Segment segment : patterns) {
					de.pelnevan.tools.views.Segment result = new de.pelnevan.tools.views.Segment();
					result.setStartTime(segment.getStartIndex());
					result.setEndTime(segment.getStopIndex());
					result.setColor(Color.RED);
					
					diagramView.addTimePeriod(result);
				}
				
				diagramView.setStartTime(service.getStorage().getStatisticsById(eventId).getStartMillis());
				diagramView.setEndTime(service.getStorage().getStatisticsById(eventId).getStopMillis());
				
				DataSeries[] seriesArray = service.getStorage().getDiagrams(eventId);
				if (seriesArray.length > 0) {
					for(DataSeries dataSeries : seriesArray) {
						if (dataSeries.getName().equals("max")) {
							ColorState info = new ColorState(1, Color.WHITE);
							diagramView.addSeries(dataSeries, info);
						}
					}
				}
				
				// Lowered before the refresh is posted, so a new load may go asynchronous while
				// this refresh is still pending.
				loadCount--;

				handler.post(new Runnable() {

					@Override
					public void run() {
						// Runs on the handler's thread only after every period and series has been
						// added.
						diagramView.refresh();
						loading = false;						
					}
				});
				
			}
		}).start();
	}

	private static void loadSync(SyvaRoService2 service,
			DiagramViewEx diagramView, long eventId) {
		diagramView.clearTimePeriods();
		diagramView.clearAll();
		// invalidate is called directly because this path already runs on the calling thread.
		diagramView.invalidate();

		Segment[] patterns = service.getPatterns(eventId);
		for(Segment segment : patterns) {
			de.pelnevan.tools.views.Segment result = new de.pelnevan.tools.views.Segment();
			result.setStartTime(segment.getStartIndex());
			result.setEndTime(segment.getStopIndex());
			result.setColor(Color.RED);
			
			diagramView.addTimePeriod(result);
		}
		
		diagramView.setStartTime(service.getStorage().getStatisticsById(eventId).getStartMillis());
		diagramView.setEndTime(service.getStorage().getStatisticsById(eventId).getStopMillis());
		
		DataSeries[] seriesArray = service.getStorage().getDiagrams(eventId);
		if (seriesArray.length > 0) {
			for(DataSeries dataSeries : seriesArray) {
				if (dataSeries.getName().equals("max")) {
					ColorState info = new ColorState(1, Color.WHITE);
					diagramView.addSeries(dataSeries, info);
				}
			}
		}
	}
}
